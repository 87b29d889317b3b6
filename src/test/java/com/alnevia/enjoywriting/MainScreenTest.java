/*
 * Checks the main screen's toolbar, tabs, menu entries, logout, event bus registration and update
 * check. Helpers read the message icon's red point, replay a pause and resume through
 * Instrumentation, and click a button of the latest dialog. The server's version record is edited
 * by reflection before startApp, so each update test sees the version it sets.
 */
package com.alnevia.enjoywriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnevia.enjoywriting.MyMessage.MessageActivity;
import com.alnevia.enjoywriting.bean.ClassKnowledge;
import com.alnevia.enjoywriting.bean.EventMsg;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.bean.WritingReview;
import com.alnevia.enjoywriting.contact.ContactActivity;
import com.alnevia.enjoywriting.logon.DisclaimerActivity;
import com.alnevia.enjoywriting.logon.LogonActivity;
import com.alnevia.enjoywriting.provider.ProviderFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {

    private static View messageIcon(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tool_bar);
        // The message icon is the menu item's action view, and the red point is found inside it.
        return MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.item_message));
    }

    /** The red point of the toolbar's message icon is showing. */
    private static boolean redPoint(MainActivity main) {
        return messageIcon(main).findViewById(R.id.toolbar_redpoint).getVisibility() == View.VISIBLE;
    }

    /** Back on the main screen from another one. */
    private static void resume(MainActivity main) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A pause before the resume lets the screen's resume work run again, as on return from
        // another screen.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
    }

    /** Sets a field of the stub server's latest version record, as its admin would. */
    private void serverVersion(String field, int value) throws Exception {
        // Reflection goes from the server's private db field to its version record and then to the
        // named field. An unknown name throws NoSuchFieldException, and setInt needs an int field.
        Field db = server.getClass().getDeclaredField("db");
        db.setAccessible(true);
        Object seed = db.get(server);
        Field version = seed.getClass().getDeclaredField("version");
        version.setAccessible(true);
        Object record = version.get(seed);
        Field f = record.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(record, value);
    }

    private static void clickDialog(int button) {
        // Only the most recently shown dialog is searched.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void mainScreenStoresUnreadMessagesMarksThemReadAndShowsRedPoint() throws Exception {
        MainActivity main = startApp();
        assertEquals("轻松作文", main.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("我的作文", tabs.getTabAt(2).getText());
        assertFalse(redPoint(main));

        logIn(main, "xiaoming", "123456");
        // The resume after logging in is what fetches and stores the messages.
        resume(main);
        waitUntil("red point", () -> redPoint(main));
        // Four Notification rows are stored locally.
        assertEquals(4, DataSupport.findAll(Notification.class).size());
        // The provider's query for receiver 2 with the false flag comes back empty once the
        // messages are stored.
        assertEquals(0, ProviderFactory.createDataProvider().getMessagesByReciever(2, false).size());
        messageIcon(main).performClick();
        assertEquals(MessageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the messages screen turns the red point off at once.
        assertFalse(redPoint(main));

        // Nothing is unread any more: the next resume leaves the red point off.
        resume(main);
        // Draining tasks lets the check see the result of the resume's work rather than the state
        // before it.
        drainTasks();
        assertFalse(redPoint(main));
    }

    @Test
    public void disclaimerFromLogOnShowsItsPage() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.my_point).performClick();
        LogonActivity logon = follow(main, LogonActivity.class);
        logon.findViewById(R.id.disclaimer).performClick();
        DisclaimerActivity disclaimer = follow(logon, DisclaimerActivity.class);
        assertEquals("免责声明", ((Toolbar) disclaimer.findViewById(R.id.sub_toolbar)).getTitle());
        WebView page = (WebView) disclaimer.findViewById(R.id.statement);
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(page).getLastLoadedUrl());
        try (InputStream in = disclaimer.getAssets().open("disclaimer.html")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // asset as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("免责声明"));
        }
    }

    @Test
    public void contactUsOpensContactScreen() {
        MainActivity main = startApp();
        main.findViewById(R.id.contact_us).performClick();
        ContactActivity contact = follow(main, ContactActivity.class);
        assertEquals("联系我们", ((Toolbar) contact.findViewById(R.id.sub_toolbar)).getTitle());
        assertTrue(text(contact, R.id.contact_text).contains("我要提问"));
    }

    @Test
    public void logOutClearsTablesAndFinishesActivities() {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        main.findViewById(R.id.contact_us).performClick();
        ContactActivity contact = follow(main, ContactActivity.class);
        Class<?>[] tables = {User.class, AppSetting.class, ClassKnowledge.class, WritingReview.class, Notification.class};
        for (Class<?> table : tables) {
            // Each table must hold rows first, or empty tables after logout would prove nothing.
            assertFalse(table.getSimpleName(), DataSupport.findAll(table).isEmpty());
        }

        main.findViewById(R.id.logout).performClick();
        assertEquals("确定要退出吗？", dialogText());
        // The confirm button logs out.
        clickDialog(cn.pedant.SweetAlert.R.id.confirm_button);
        for (Class<?> table : tables) {
            assertTrue(table.getSimpleName(), DataSupport.findAll(table).isEmpty());
        }
        assertTrue(main.isFinishing());
        // The contact screen opened on top finishes along with the main screen.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void eventWithoutReceiversReachesAllAndDestroyedMainScreenLeavesTheBus() {
        MainActivity main = startApp();
        // An EventMsg with no receivers set counts the main screen as a receiver.
        assertTrue(new EventMsg().isReceiver(main));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // Destroying the main screen unregisters it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void newerServerVersionOffersItsDownload() {
        MainActivity main = startApp();
        // No setup is needed: the server's own version record already makes the dialog appear,
        // with its change notes as the text.
        waitUntil("update dialog", () -> dialogText() != null);
        assertEquals("1.修正已知问题\n2.评论加积分", dialogText());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A visible cancel button marks the update as optional.
        assertEquals(View.VISIBLE, dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).getVisibility());
        clickDialog(cn.pedant.SweetAlert.R.id.confirm_button);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The confirm button opens the download URL from the server with ACTION_VIEW.
        assertEquals("http://localhost:8000/files/darenapp/release/app-1.1.apk", view.getDataString());
    }

    @Test
    public void updateDialogOnlyForNewerVersionAndForcedHasNoCancel() throws Exception {
        serverVersion("version_code", 1);
        startApp();
        drainTasks();
        // With the server's version_code at 1 no dialog appears, while 2 below shows one, so only
        // a higher code offers an update.
        assertNull(dialogText());

        serverVersion("version_code", 2);
        // Setting force_up_code makes the update forced: there is no cancel button and the dialog
        // cannot be cancelled.
        serverVersion("force_up_code", 1);
        MainActivity main = startApp();
        waitUntil("forced update dialog", () -> dialogText() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        clickDialog(cn.pedant.SweetAlert.R.id.confirm_button);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        // After confirm starts the download, the forced dialog stays showing.
        assertTrue(dialog.isShowing());
    }
}
