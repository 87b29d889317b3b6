/*
 * Drives the main screen's class list, writing lobby and my-writings tab, and the collection
 * screen, under Robolectric against the app's server. Each test starts the app and waits for an
 * adapter to reach an expected row count. It then acts as a user would, by tapping, flinging,
 * pulling or switching tabs, and checks row text, started intents, dialogs and the stored user's
 * credits. The private helpers at the end read counts and row text, click tabs, and build flings
 * and pulls from raw MotionEvents. The pull helper also delivers the end of the spinner animation
 * by reflection, which is what fires the refresh.
 */
package com.alnevia.enjoywriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;

import com.alnevia.enjoywriting.EnjoyClass.EnjoyClassDetailActivity;
import com.alnevia.enjoywriting.MyCollection.CollectionActivity;
import com.alnevia.enjoywriting.WritingReview.WritingReviewDetailActivity;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.common.http.GsonPageListResponseHandler;
import com.alnevia.enjoywriting.common.http.ResponseHandlerException;
import com.alnevia.enjoywriting.logon.LogonActivity;
import com.alnevia.enjoywriting.provider.ProviderFactory;
import com.alnevia.enjoywriting.splash.SplashActivity;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Class list, writing lobby, my writings and my collection. */
public class ListsTest extends AppTestBase {

    @Test
    public void classListShowsSplashCacheUntilPulledThenLoadsMoreAndOpensRow() throws Exception {
        // The splash runs first so that its cache of page 1 is in place. The intent it starts next
        // is then used to build MainActivity, as in a real launch.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitUntil("splash", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        ProviderFactory.createDataProvider().praiseCK(13, 4); // the server changes after the splash cached page 1
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.enjoy_class_view);
        waitUntil("cached rows", () -> count(list) == 5);
        // Row 0 still shows the count that was cached before the server changed. Only a pull
        // fetches the newer one.
        assertEquals("2", rowText(list, 0, R.id.class_k_prised_num));
        pull(list);
        waitUntil("refreshed rows", () -> "3".equals(rowText(list, 0, R.id.class_k_prised_num)));
        // A refresh replaces page 1 rather than appending to it, so the count stays at five.
        assertEquals(5, count(list));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.class_k_container).performClick();
        // The tap starts the detail screen with the row's ClassKnowledge as the PARAM_CK extra.
        // The detail screen itself is never built.
        assertEquals(12, ((ClassKnowledge) started(main, EnjoyClassDetailActivity.class).getParcelableExtra("PARAM_CK")).getCkid());
        scrollToEnd(list);
        // Flinging to the end appends the next page of five rows, giving ten.
        waitUntil("page 2", () -> count(list) == 10);
    }

    @Test
    public void pagingPastTheLastPageKeepsTheListAndRefreshStartsAgainAtPageOne() throws Exception {
        MainActivity main = startApp();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.enjoy_class_view);
        scrollToEnd(list);
        waitUntil("page 2", () -> count(list) == 10);
        scrollToEnd(list);
        // Page 3 holds three rows, so the total is 13.
        waitUntil("page 3", () -> count(list) == 13);
        scrollToEnd(list); // page 4: 404 "Invalid page."
        // This waits for idle rather than for a count, because the count is expected to stay the
        // same.
        waitUntil("load more done", () -> idle(list));
        assertEquals(13, count(list));
        // A failed page past the end shows no error alert and keeps the 13 rows.
        assertNull(errorShown());
        list.scrollToPosition(0);
        waitUntil("top", () -> !list.canScrollVertically(-1));
        pull(list);
        // After paging, a pull drops back to page 1's five rows.
        waitUntil("refresh replaces the rows", () -> count(list) == 5);
        scrollToEnd(list);
        // Reaching ten again shows paging restarts at page 2, not page 4.
        waitUntil("page 2 again", () -> count(list) == 10);
    }

    @Test
    public void emptyCacheLoadsTheClassAndLobbyListsFromTheServer() {
        // The lambda empties the cached ClassKnowledge and WritingReview tables, so both lists can
        // only fill from the server.
        MainActivity main = startApp(() -> {
            DataSupport.deleteAll(ClassKnowledge.class);
            DataSupport.deleteAll(WritingReview.class);
        });
        waitUntil("class rows", () -> count((RecyclerView) main.findViewById(R.id.enjoy_class_view)) == 5);
        // Tab index 1 is the writing lobby.
        tab(main, R.id.tab_layout, 1);
        waitUntil("lobby rows", () -> count((RecyclerView) main.findViewById(R.id.writing_lobby_view)) == 10);
    }

    @Test
    public void pageWhoseItemsDoNotParseIsAResponseError() {
        // The response is a well-formed 200 page whose results array holds a bare number where an
        // object is expected.
        Response page = new Response.Builder().request(new Request.Builder().url("http://localhost:8000/").build())
                .protocol(Protocol.HTTP_1_1).code(200)
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"count\":1,\"results\":[1]}")).build();
        // The anonymous TypeToken subclass keeps the generic List<ClassKnowledge> type, which a
        // plain class literal would lose.
        Type type = new TypeToken<List<ClassKnowledge>>() {}.getType();
        // The handler has to turn the item parse failure into ResponseHandlerException rather than
        // return a page.
        assertThrows(ResponseHandlerException.class, () -> new GsonPageListResponseHandler<ClassKnowledge>(type).handle(page));
    }

    @Test
    public void lobbyListsReviewedWritingsRefreshesPagesAndOpensRow() throws Exception {
        MainActivity main = startApp();
        tab(main, R.id.tab_layout, 1);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.writing_lobby_view);
        // The lobby's ten rows are asserted at once, with no wait after the tab switch.
        assertEquals(10, count(list));
        scrollToEnd(list);
        // The lobby's page 2 adds three rows.
        waitUntil("page 2", () -> count(list) == 13);
        list.scrollToPosition(0);
        waitUntil("top", () -> !list.canScrollVertically(-1));
        pull(list);
        // The refresh brings the lobby back to page 1's ten rows.
        waitUntil("refreshed", () -> count(list) == 10);
        // pending writing 14 is the newest, but only status 4 is listed
        assertEquals("春游记", rowText(list, 0, R.id.writing_review_title));
        assertEquals("王老师", rowText(list, 0, R.id.writing_review_teacher));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.writing_review_container).performClick();
        // The tap passes the row's WritingReview as the PARAM_WR extra.
        assertEquals(12, ((WritingReview) started(main, WritingReviewDetailActivity.class).getParcelableExtra("PARAM_WR")).getWrid());
    }

    @Test
    public void myWritingsPromptLogInThenOwnListAndDeletePendingGivesCreditsBack() {
        MainActivity main = startApp();
        tab(main, R.id.tab_layout, 2);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_writing_view);
        // While logged out, the tab shows the log-on prompt, hides the add button and lists
        // nothing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.logon_first_container).getVisibility());
        // The add button is looked up two levels above the list, past its SwipeRefreshLayout.
        View addBtn = ((View) list.getParent().getParent()).findViewById(R.id.add_btn);
        assertEquals(View.GONE, addBtn.getVisibility());
        assertEquals(0, count(list));
        main.findViewById(R.id.logon_first_container).performClick();
        LogonActivity logon = follow(main, LogonActivity.class);
        type(logon, R.id.edit_username, "xiaoming");
        type(logon, R.id.edit_pwd, "123456");
        logon.findViewById(R.id.btn_logon).performClick();
        // After logging in, the list fills without the tab being clicked again.
        waitUntil("own list", () -> count(list) == 5);
        assertEquals(View.GONE, main.findViewById(R.id.logon_first_container).getVisibility());
        assertEquals(View.VISIBLE, addBtn.getVisibility());
        assertEquals("难忘的运动会", rowText(list, 0, R.id.writing_review_title));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_delete).performClick();
        // Deleting a pending writing first asks for confirmation.
        assertEquals("作文还未点评，请耐心等待！\n是否删除该次投稿？", dialogText());
        // In this dialog the cancel button is the one that carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick(); // 确认删除
        waitUntil("deleted", () -> count(list) == 4);
        assertEquals("我的小狗", rowText(list, 0, R.id.writing_review_title));
        // The next test keeps the writing and stays at 20 credits, so this delete gives 3 credits
        // back: 20 + 3 = 23.
        assertEquals(23, DataSupport.findFirst(User.class).getCredits());
    }

    @Test
    public void myWritingsListedAtOnceWhenLoggedInAndOnlyPendingOnesOfferDelete() {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        tab(main, R.id.tab_layout, 2);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_writing_view);
        assertEquals(View.GONE, main.findViewById(R.id.logon_first_container).getVisibility());
        waitUntil("own list", () -> count(list) == 5);
        View pending = list.findViewHolderForAdapterPosition(0).itemView;
        View reviewed = list.findViewHolderForAdapterPosition(1).itemView;
        // Reviewed rows have no delete icon in their view at all.
        assertNull(reviewed.findViewById(R.id.icon_delete));
        pending.findViewById(R.id.writing_review_container).performClick();
        // Tapping a pending row starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        pending.findViewById(R.id.icon_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick(); // 继续等待
        // Queued work is let run, so the unchanged count and credits below are checked after it.
        settle();
        assertEquals(5, count(list));
        // Keeping the writing leaves the credits at 20.
        assertEquals(20, DataSupport.findFirst(User.class).getCredits());
        reviewed.findViewById(R.id.writing_review_container).performClick();
        assertEquals(12, ((WritingReview) started(main, WritingReviewDetailActivity.class).getParcelableExtra("PARAM_WR")).getWrid());
    }

    @Test
    public void collectionListsTheClassesAndWritingsTheUserCollected() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        ProviderFactory.createDataProvider().collectCK(1, 2); // as the detail screen's collect menu does
        main.findViewById(R.id.my_fav).performClick();
        CollectionActivity coll = follow(main, CollectionActivity.class);
        RecyclerView classes = (RecyclerView) coll.findViewById(R.id.enjoy_class_view);
        // The collected classes include the one just collected, three in all.
        waitUntil("collected classes", () -> count(classes) == 3);
        assertEquals("如何修改作文", rowText(classes, 0, R.id.class_k_title));
        assertEquals("巧用修辞", rowText(classes, 1, R.id.class_k_title));
        // The second tab of the collection screen lists collected writings.
        tab(coll, R.id.coll_tab_layout, 1);
        RecyclerView writings = (RecyclerView) coll.findViewById(R.id.writing_lobby_view);
        waitUntil("collected writings", () -> count(writings) == 1);
        assertEquals("我的小狗", rowText(writings, 0, R.id.writing_review_title));
    }

    /** The intent `from` last started, checked to open cls; the screen itself is not built. */
    private static Intent started(Activity from, Class<?> cls) {
        // Robolectric's getNextStartedActivity takes the intent off the shadow's queue, so each
        // started intent can be read only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static int count(RecyclerView list) {
        // This counts adapter items, so rows not yet laid out are counted too.
        return list.getAdapter().getItemCount();
    }

    private static String rowText(RecyclerView list, int pos, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        // This gives null when no holder is laid out at pos, such as before layout or off screen.
        // That lets wait conditions compare with it without failing.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static void tab(Activity activity, int tabLayout, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(tabLayout)).getChildAt(0)).getChildAt(index).performClick();
        // Running the main looper's queued work lets the tab switch settle before the caller looks
        // up the tab's views.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** True once no scroll runs and no list task shows the refresh spinner. */
    private static boolean idle(RecyclerView list) {
        // This requires the list's parent to be the SwipeRefreshLayout.
        return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !((SwipeRefreshLayout) list.getParent()).isRefreshing();
    }

    /** Flings the list up to its end, as a finger does. */
    private static void scrollToEnd(RecyclerView list) {
        // The drag starts 10 px above the bottom and moves 8000 px up in 200 ms, fast enough to
        // fling past the last row.
        drag(list, list.getHeight() - 10, -8000);
    }

    /**
     * Pulls the list down from its top, as a finger does. Robolectric runs the spinner's view
     * animation but never calls the view's onAnimationEnd, where SwipeRefreshLayout calls its
     * OnRefreshListener; the end is delivered here as a drawn frame would.
     */
    private static void pull(RecyclerView list) throws Exception {
        ViewGroup layout = (ViewGroup) list.getParent();
        // The spinner is whichever child of the layout is not the list.
        View spinner = layout.getChildAt(layout.getChildAt(0) == list ? 1 : 0);
        // The drag goes to the refresh layout, not the list: 600 px down from near its top.
        drag(layout, 10, 600);
        // The wait lasts until the spinner's move animation has been cleared, so the end call
        // below comes after it.
        waitUntil("spinner in place", () -> spinner.getAnimation() == null);
        // onAnimationEnd is protected on View, so it is reached by reflection with setAccessible.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    private static void drag(View view, float fromY, float dy) {
        // All events share the down time t. The moves come at 10 ms steps and the up comes at t +
        // 210.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            // Move i lands at i/20 of dy, so the twentieth move reaches fromY + dy, the same point
            // as the up.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + dy * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, fromY + dy, 0));
    }

    /** Content of an error alert shown so far, or null. */
    private static String errorShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text);
            // Only alerts with the error title count, so confirmation and update dialogs are
            // skipped.
            if (title != null && "哎呀，出错了...".equals(title.getText().toString())) {
                return ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
            }
        }
        return null;
    }
}
