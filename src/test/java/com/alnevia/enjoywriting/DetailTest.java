/*
 * Tests the class-knowledge and writing-review detail screens: page load, comment paging at scroll
 * end, praise and collect toggles, logged-out behaviour, posting comments and the credits earned
 * by commenting or sharing. Screens are opened from the main lists. The enter helper holds the
 * serial AsyncTask executor until the detail activity is built, then waits for its WebView to load
 * a URL. Server state is read back through the app's own data provider, and credits through the
 * base class's serverCredits.
 */
package com.alnevia.enjoywriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnevia.enjoywriting.EnjoyClass.EnjoyClassDetailActivity;
import com.alnevia.enjoywriting.WritingReview.WritingReviewDetailActivity;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.Comment;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.comment.CommentNewActivity;
import com.alnevia.enjoywriting.common.BaseRecyclerAdapter;
import com.alnevia.enjoywriting.common.http.HttpUtils;
import com.alnevia.enjoywriting.provider.IDataProvider;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Class and review detail screens, comments and sharing. */
public class DetailTest extends AppTestBase {
    /**
     * This is the app's own data provider, used to read items as the server holds them. The
     * logged-out test sets the HttpUtils credentials by hand before using it.
     */
    private final IDataProvider idp = ProviderFactory.createDataProvider();

    /** Clicks a row of a main-screen list and returns its detail screen once the item is fetched. */
    private static <T extends Activity> T open(MainActivity main, int listId, int rowId, int row, Class<T> cls, int webId) {
        RecyclerView list = (RecyclerView) main.findViewById(listId);
        // The row must exist as a child view before it can be clicked. For row 1 this waits until
        // the list has at least two children.
        waitUntil("list rows", () -> list.getChildCount() > row);
        list.getChildAt(row).findViewById(rowId).performClick();
        return enter(main, cls, webId);
    }

    /**
     * Builds the detail screen from started and waits for its page. Its fetch is held back until
     * the screen is up (as on a phone, where the network takes longer than the first frame), so
     * the toolbar actions exist when the item arrives.
     */
    private static <T extends Activity> T enter(Activity from, Class<T> cls, int webId) {
        // A task that blocks on the latch is queued first. Because the serial executor runs one
        // task at a time in order, any task the detail screen queues while it is built only runs
        // after countDown.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        T detail;
        try {
            detail = follow(from, cls);
        } finally {
            // Releasing the latch in finally means a failed follow cannot leave the serial
            // executor blocked. Otherwise drainTasks in the base @After would wait out its
            // timeout.
            hold.countDown();
        }
        WebView web = (WebView) detail.findViewById(webId);
        // The detail page counts as shown once its WebView has loaded any URL.
        waitUntil("the detail page", () -> shadowOf(web).getLastLoadedUrl() != null);
        return detail;
    }

    private static EnjoyClassDetailActivity openClass(MainActivity main, int row) {
        return open(main, R.id.enjoy_class_view, R.id.class_k_container, row, EnjoyClassDetailActivity.class, R.id.ckd_webview);
    }

    private static WritingReviewDetailActivity openWriting(MainActivity main, int row) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        return open(main, R.id.writing_lobby_view, R.id.writing_review_container, row, WritingReviewDetailActivity.class, R.id.wrd_webview);
    }

    /** The view a toolbar action shows, as the user sees and taps it. */
    private static View action(Activity a, int itemId) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.sub_toolbar);
        // The toolbar items use custom action views, so tests click and read those views instead
        // of the menu items.
        return MenuItemCompat.getActionView(toolbar.getMenu().findItem(itemId));
    }

    private static String praiseNum(Activity a) {
        return ((TextView) action(a, R.id.toolbar_praise).findViewById(R.id.toolbar_praise_num)).getText().toString();
    }

    private static int icon(Activity a, int itemId, int iconId) {
        // Returns the drawable resource an action's icon was created from, to compare with the
        // praised, collected and plain icons.
        return shadowOf(((ImageView) action(a, itemId).findViewById(iconId)).getDrawable()).getCreatedFromResId();
    }

    @SuppressWarnings("unchecked")
    private static BaseRecyclerAdapter<Comment> comments(Activity a) {
        return (BaseRecyclerAdapter<Comment>) ((RecyclerView) a.findViewById(R.id.comments_view)).getAdapter();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> listed(MainActivity main, int listId, Class<T> cls) {
        // mDataList is the adapter's backing list, so this sees updates to the main-screen list as
        // the adapter holds them.
        return ((BaseRecyclerAdapter<T>) ((RecyclerView) main.findViewById(listId)).getAdapter()).mDataList;
    }

    /** Scrolls the detail to its end and waits for the load it starts. */
    private static void scrollToEnd(Activity a) {
        ScrollView scroll = (ScrollView) a.findViewById(R.id.scroll_view);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh_widget);
        // Scrolling to the top first guarantees a scroll change even when the view already sits at
        // the end, as on the second call in the class test.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // The load must begin during the scroll itself, so the refresh indicator is already on
        // when scrollTo returns.
        assertTrue("a load starts at the end", swipe.isRefreshing());
        waitUntil("the load", () -> !swipe.isRefreshing());
    }

    private static long localCredits() {
        // These are the credits of the logged-in user as the app holds them locally.
        return AppContext.getInstance().getLoginUser().getCredits();
    }

    /** Types and posts a comment from a detail screen; returns the detail screen it reopens. */
    private static <T extends Activity> T comment(Activity detail, String text, Class<T> cls, int webId) {
        action(detail, R.id.toolbar_comm).performClick();
        CommentNewActivity edit = follow(detail, CommentNewActivity.class);
        type(edit, R.id.new_comment_edit, text);
        edit.findViewById(R.id.toolbar_submit).performClick();
        // peekNextStartedActivity leaves the started intent in place, so enter's follow can still
        // take it and rebuild the detail screen from it.
        waitUntil("the comment to post", () -> shadowOf(edit).peekNextStartedActivity() != null);
        return enter(edit, cls, webId);
    }

    @Test
    public void classDetailShowsTheItemAndPagesCommentsAtScrollEnd() {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        EnjoyClassDetailActivity detail = openClass(main, 0);
        WebView web = (WebView) detail.findViewById(R.id.ckd_webview);
        // Row 0 of the class list is item 13. The test user has already praised and collected it.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/articles/13.html"));
        assertEquals("2", praiseNum(detail));
        assertEquals(R.drawable.icon_praised, icon(detail, R.id.toolbar_praise, R.id.toolbar_praise_icon));
        assertEquals(R.drawable.icon_collected, icon(detail, R.id.toolbar_collect, R.id.toolbar_collect_icon));
        // The first page holds 10 of the item's 12 comments, newest first.
        assertEquals(10, comments(detail).getItemCount());
        assertEquals("第12条评论：讲得真清楚！", comments(detail).mDataList.get(0).getContent());

        scrollToEnd(detail);
        // The scroll loads the remaining 2, ending with the oldest comment.
        assertEquals(12, comments(detail).getItemCount());
        assertEquals("第1条评论：讲得真清楚！", comments(detail).mDataList.get(11).getContent());
        String dialog = dialogText();
        scrollToEnd(detail);
        assertEquals(12, comments(detail).getItemCount());
        // A second scroll to the end finds nothing more. The count stays 12 and the shown dialog,
        // or its absence, is unchanged.
        assertEquals(dialog, dialogText());
    }

    @Test
    public void praiseAndCollectToggleTheIconsCountAndServerState() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        // Row 1 is item 12, with one praise that is not the test user's, so the first click
        // praises and the second cancels.
        EnjoyClassDetailActivity detail = openClass(main, 1);
        assertEquals("1", praiseNum(detail));
        assertEquals(R.drawable.icon_praise, icon(detail, R.id.toolbar_praise, R.id.toolbar_praise_icon));

        action(detail, R.id.toolbar_praise).performClick();
        waitUntil("praise", () -> praiseNum(detail).equals("2"));
        assertEquals(R.drawable.icon_praised, icon(detail, R.id.toolbar_praise, R.id.toolbar_praise_icon));
        ClassKnowledge ck = idp.getClassKnowledgeById(12);
        assertTrue(ck.getIsPraised());
        assertEquals(2, ck.getPraiseNum());
        // The praise count also reaches row 1 of the main class list, not only the detail toolbar
        // and the server.
        waitUntil("the class list to show it", () -> listed(main, R.id.enjoy_class_view, ClassKnowledge.class).get(1).getPraiseNum() == 2);

        action(detail, R.id.toolbar_praise).performClick();
        waitUntil("cancel", () -> praiseNum(detail).equals("1"));
        assertEquals(R.drawable.icon_praise, icon(detail, R.id.toolbar_praise, R.id.toolbar_praise_icon));
        ck = idp.getClassKnowledgeById(12);
        assertFalse(ck.getIsPraised());
        assertEquals(1, ck.getPraiseNum());

        assertEquals(R.drawable.icon_collect, icon(detail, R.id.toolbar_collect, R.id.toolbar_collect_icon));
        action(detail, R.id.toolbar_collect).performClick();
        waitUntil("collect", () -> icon(detail, R.id.toolbar_collect, R.id.toolbar_collect_icon) == R.drawable.icon_collected);
        assertTrue(idp.getClassKnowledgeById(12).getIsCollected());
        action(detail, R.id.toolbar_collect).performClick();
        waitUntil("uncollect", () -> icon(detail, R.id.toolbar_collect, R.id.toolbar_collect_icon) == R.drawable.icon_collect);
        assertFalse(idp.getClassKnowledgeById(12).getIsCollected());
    }

    @Test
    public void reviewDetailShowsTheWritingPagesCommentsAndTogglesPraiseAndCollect() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        // Row 0 of the review lobby is writing 13. Its comments page from 10 to 11, and it starts
        // praised.
        WritingReviewDetailActivity detail = openWriting(main, 0);
        WebView web = (WebView) detail.findViewById(R.id.wrd_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/compositions/13.html"));
        assertEquals(10, comments(detail).getItemCount());
        scrollToEnd(detail);
        assertEquals(11, comments(detail).getItemCount());
        assertEquals("2", praiseNum(detail));
        assertEquals(R.drawable.icon_praised, icon(detail, R.id.toolbar_praise, R.id.toolbar_praise_icon));

        action(detail, R.id.toolbar_praise).performClick();
        waitUntil("cancel", () -> praiseNum(detail).equals("1"));
        assertEquals(R.drawable.icon_praise, icon(detail, R.id.toolbar_praise, R.id.toolbar_praise_icon));
        action(detail, R.id.toolbar_collect).performClick();
        waitUntil("collect", () -> icon(detail, R.id.toolbar_collect, R.id.toolbar_collect_icon) == R.drawable.icon_collected);
        // Cancelling the praise lowers row 0 of the lobby to 1. The server then shows the praise
        // removed and the writing collected.
        waitUntil("the lobby to show it", () -> listed(main, R.id.writing_lobby_view, WritingReview.class).get(0).getPraiseNum() == 1);
        WritingReview wr = idp.getWritingReviewById(13);
        assertFalse(wr.getIsPraised());
        assertEquals(1, wr.getPraiseNum());
        assertTrue(wr.getIsCollected());
    }

    @Test
    public void loggedOutActionsOnlyAskToLogIn() throws Exception {
        MainActivity main = startApp();
        EnjoyClassDetailActivity detail = openClass(main, 0);
        // Logged out, praise, collect and comment each only show a toast. Together with the
        // review's praise that makes four toasts, and no comment screen starts.
        for (int id : new int[] {R.id.toolbar_praise, R.id.toolbar_collect, R.id.toolbar_comm}) {
            action(detail, id).performClick();
        }
        WritingReviewDetailActivity review = openWriting(main, 0);
        action(review, R.id.toolbar_praise).performClick();
        drainTasks();
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("2", praiseNum(detail));
        // The credentials are set only after the clicks, so the server reads below see the test
        // user's state. Praise count, collected flag and comment count are unchanged.
        HttpUtils.USERNAME = "xiaoming";
        HttpUtils.PASSWORD = "123456";
        ClassKnowledge ck = idp.getClassKnowledgeById(13);
        assertEquals(2, ck.getPraiseNum());
        assertTrue(ck.getIsCollected());
        assertEquals(12, ck.getCommentNum());
        assertEquals(2, idp.getWritingReviewById(13).getPraiseNum());
    }

    @Test
    public void commentOnAClassItemIsPostedShownAndEarnsACredit() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        EnjoyClassDetailActivity detail = openClass(main, 1);
        // Row 1, item 12, has one comment. After posting, the reopened screen lists the new
        // comment first under the test user's name.
        assertEquals(1, comments(detail).getItemCount());
        EnjoyClassDetailActivity again = comment(detail, "讲得好", EnjoyClassDetailActivity.class, R.id.ckd_webview);
        assertEquals(2, comments(again).getItemCount());
        assertEquals("讲得好", comments(again).mDataList.get(0).getContent());
        assertEquals("xiaoming", comments(again).mDataList.get(0).getUsername());
        // The comment raises credits from 20 to 21, both locally and on the server.
        assertEquals(21, localCredits());
        assertEquals(21, serverCredits(2));
    }

    @Test
    public void commentOnAWritingPostsOnlyWhenNotEmpty() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        WritingReviewDetailActivity detail = openWriting(main, 1);
        assertEquals(1, comments(detail).getItemCount());
        // Submitting empty text still returns to the detail screen, but posts nothing and earns
        // nothing: the comment count stays 1 and server credits stay 20.
        WritingReviewDetailActivity again = comment(detail, "", WritingReviewDetailActivity.class, R.id.wrd_webview);
        assertEquals(1, comments(again).getItemCount());
        assertEquals(20, serverCredits(2));
        again = comment(again, "写得真好", WritingReviewDetailActivity.class, R.id.wrd_webview);
        assertEquals(2, comments(again).getItemCount());
        assertEquals("写得真好", comments(again).mDataList.get(0).getContent());
        assertEquals(21, localCredits());
        assertEquals(21, serverCredits(2));
    }

    /** Shares through the share action, picking the platform in the share dialog. */
    private static void share(Activity detail, String platform) {
        action(detail, R.id.toolbar_share).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The platform is chosen by its label among the share dialog's items, and the test fails
        // if that label is not offered.
        int index = Arrays.asList(shadowOf(dialog).getItems()).indexOf(platform);
        assertTrue(platform + " offered", index >= 0);
        shadowOf(dialog).clickOnItem(index);
        waitUntil("the share result", () -> "分享成功!".equals(dialogText()));
    }

    @Test
    public void sharingAddsThreePointsOnlyForWechatMomentsAndSinaWeibo() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        EnjoyClassDetailActivity detail = openClass(main, 0);
        share(detail, "QQ");
        // drainTasks lets any credit request from the QQ share finish first, so the unchanged 20
        // shows QQ earns nothing.
        drainTasks();
        assertEquals(20, serverCredits(2));
        share(detail, "WechatMoments");
        // WechatMoments adds 3, from 20 to 23, and SinaWeibo adds 3 more from the review screen,
        // reaching 26 both locally and on the server.
        waitUntil("points for WechatMoments", () -> localCredits() == 23);
        WritingReviewDetailActivity review = openWriting(main, 0);
        share(review, "SinaWeibo");
        waitUntil("points for SinaWeibo", () -> localCredits() == 26);
        assertEquals(26, serverCredits(2));
    }
}
