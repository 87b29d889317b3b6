/*
 * Drives the submit, question, message and points screens end to end in Robolectric. Each test
 * checks both the dialog texts the app shows and what the server (read through http and
 * serverCredits) and the LitePal tables hold afterwards. Every test first calls startAs, then
 * clicks views and opens screens with follow. Where a picker or the typing screen would answer,
 * the test hands the result back itself with shadowOf(...).receiveResult. The helpers only build
 * on one another: openSubmit and pickInDialog need the screen startAs leads to, and serverWritings
 * needs the user ids the tests log in as (xiaoming is 2, xiaohong is 3).
 */
package com.alnevia.enjoywriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnevia.enjoywriting.MyMessage.MessageActivity;
import com.alnevia.enjoywriting.MyMessage.MessageNewActivity;
import com.alnevia.enjoywriting.MyPoint.MyPointActivity;
import com.alnevia.enjoywriting.WritingReview.SubmitWritingActivity;
import com.alnevia.enjoywriting.WritingReview.WritingLobbyFragment;
import com.alnevia.enjoywriting.WritingReview.WritingTypingActivity;
import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.bartwell.exfilepicker.ExFilePickerParcelObject;

public class WritingAndMessagesTest extends AppTestBase {
    /**
     * Exact texts of the submit screen's refusals, compared with dialogText().
     * submitChecksTitleThenSourceThenCredits expects NO_TITLE, NO_SOURCE and NO_CREDITS in that
     * order.
     */
    static final String NO_TITLE = "请填写作文题目！";
    static final String NO_SOURCE = "请选择作文照片或作文文档或输入作文内容！";
    static final String NO_CREDITS = "积分不够，请通过评论作文或分享作文来获取一些积分吧！";
    static final String SAME_TITLE = "已经存在同名的作文，请修改作文标题重新提交。";

    /** Starts the app, lets its update offer show (so it can't cover later dialogs) and logs in. */
    static MainActivity startAs(String user) {
        MainActivity main = startApp();
        // Any dialog text ends the wait, since the check is only that dialogText() is non-null.
        waitUntil("update offer", () -> dialogText() != null);
        // Every user in these tests logs in with the same password.
        logIn(main, user, "123456");
        return main;
    }

    static String enc(String s) throws IOException {
        // Titles and file keys hold Chinese text, so they are percent-encoded before going into a
        // query string or path; URLEncoder turns a space into '+'.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The writings of a user with this title, as the server holds them. */
    static JsonArray serverWritings(long user, String title) throws IOException {
        // Filters on both creator id and title, so a size of 0 means that user holds no writing
        // with that title.
        return JsonParser.parseString(http("/compositions/api/compositions/?create_user=" + user + "&title=" + enc(title)))
                .getAsJsonObject().getAsJsonArray("results");
    }

    static SubmitWritingActivity openSubmit(MainActivity main) {
        // Clicks add_btn on each attached WritingLobbyFragment; if none is attached, nothing is
        // clicked.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WritingLobbyFragment) {
                ((WritingLobbyFragment) f).getView().findViewById(R.id.add_btn).performClick();
            }
        }
        return follow(main, SubmitWritingActivity.class);
    }

    /** Picks a document through the submit screen's document picker. */
    static void pickDocument(SubmitWritingActivity submit, String dir, String name) {
        submit.findViewById(R.id.uploadDocContainer).performClick();
        // getNextStartedActivityForResult removes the request from the queue. Its intent is reused
        // so that receiveResult can match the answer to the request code the screen asked with.
        Intent asked = shadowOf(submit).getNextStartedActivityForResult().intent;
        // The picker's result travels under the parcel class's canonical name; the final 1 is the
        // number of picked names, matching the one-name list.
        Intent answer = new Intent().putExtra(ExFilePickerParcelObject.class.getCanonicalName(),
                new ExFilePickerParcelObject(dir, new ArrayList<>(Arrays.asList(name)), 1));
        shadowOf(submit).receiveResult(asked, SubmitWritingActivity.RESULT_OK, answer);
    }

    /**
     * Opens the choice dialog behind field, taps the 0-based item and presses button. Idling the
     * main looper lets work posted by the click run before the caller reads the label.
     */
    static void pickInDialog(SubmitWritingActivity submit, int field, int item, int button) {
        submit.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File file(File dir, String name, byte[] content) throws IOException {
        // mkdirs first so the write has a parent folder; Files.write with no options creates the
        // file or truncates one of the same name.
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), content).toFile();
    }

    @Test
    public void submitTypedWritingUploadsItAndServerTakesThreeCredits() throws Exception {
        // xiaoming is user 2 on the server and holds 20 credits before this submit (see the 20 in
        // sameTitleIsRefusedAndOnlyTheLastPickedSourceIsSent).
        MainActivity main = startAs("xiaoming");
        SubmitWritingActivity submit = openSubmit(main);
        type(submit, R.id.edit_title, "春天");
        // Type item 3 and grade item 2 later reach the server as type 4 and grade 4, and set the
        // labels 想象 and 小学四年级.
        pickInDialog(submit, R.id.txt_type, 3, AlertDialog.BUTTON_POSITIVE);
        pickInDialog(submit, R.id.txt_grade, 2, AlertDialog.BUTTON_POSITIVE);
        // A pick that is cancelled changes neither the label nor what is sent.
        pickInDialog(submit, R.id.txt_type, 1, AlertDialog.BUTTON_NEGATIVE);
        pickInDialog(submit, R.id.txt_grade, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("想象", text(submit, R.id.txt_type));
        assertEquals("小学四年级", text(submit, R.id.txt_grade));

        submit.findViewById(R.id.typingContainer).performClick();
        // peek leaves the request queued so follow can still open the typing screen from it; asked
        // is kept so the typing screen's result can be sent back by hand.
        Intent asked = shadowOf(submit).peekNextStartedActivityForResult().intent;
        WritingTypingActivity typing = follow(submit, WritingTypingActivity.class);
        String essay = "春天来了，花儿都开了，小鸟在唱歌。";
        type(typing, R.id.typing_edit, essay);
        typing.findViewById(R.id.typing_ok).performClick();
        // typing_ok finishes the typing screen; its result code and intent are then handed to the
        // submit screen, which is how the next line's label gets set.
        assertTrue(typing.isFinishing());
        shadowOf(submit).receiveResult(asked, shadowOf(typing).getResultCode(), shadowOf(typing).getResultIntent());
        // The label shows only the start of the essay: the first 10 characters (春天来了，花儿都开了)
        // followed by "...".
        assertEquals("春天来了，花儿都开了...", text(submit, R.id.typingText));

        submit.findViewById(R.id.btn_submit).performClick();
        // The upload runs in the background, so the test waits for the submit screen to finish
        // instead of checking at once.
        waitUntil("submit", submit::isFinishing);
        JsonObject writing = serverWritings(2, "春天").get(0).getAsJsonObject();
        assertEquals(4, writing.get("type").getAsInt());
        assertEquals(4, writing.get("grade").getAsInt());
        assertEquals(1, writing.get("status").getAsInt());
        // docs holds the key of the uploaded text file, and fetching that key gives back the typed
        // essay unchanged.
        assertEquals(essay, http("/files/composition/" + enc(writing.get("docs").getAsString())));
        // 20 credits minus the 3 a submit costs leaves 17, both on the server and in the local
        // User row.
        assertEquals(17, serverCredits(2));
        assertEquals(17, DataSupport.findFirst(User.class).getCredits());
    }

    @Test
    public void submitChecksTitleThenSourceThenCredits() throws Exception {
        // xiaohong is user 3 and holds 2 credits, fewer than the 3 a submit needs, so every other
        // check can pass while the credit check still refuses.
        MainActivity main = startAs("xiaohong");
        SubmitWritingActivity submit = openSubmit(main);
        View ok = submit.findViewById(R.id.btn_submit);
        // With nothing filled in, the title check comes first.
        ok.performClick();
        assertEquals(NO_TITLE, dialogText());
        type(submit, R.id.edit_title, "小花猫");
        ok.performClick();
        assertEquals(NO_SOURCE, dialogText());
        // A real one-character file on external storage, picked as the writing's document.
        File doc = file(Environment.getExternalStorageDirectory(), "cat.txt", "喵".getBytes(StandardCharsets.UTF_8));
        pickDocument(submit, doc.getParent(), "cat.txt");
        assertEquals("cat.txt", text(submit, R.id.docSelectFile));
        // Title and source are now set, so only the credit check is left to refuse.
        ok.performClick();
        assertEquals(NO_CREDITS, dialogText());
        assertFalse(submit.isFinishing());
        // A refused submit stores no writing and leaves the 2 credits as they were.
        assertEquals(0, serverWritings(3, "小花猫").size());
        assertEquals(2, serverCredits(3));
    }

    @Test
    public void sameTitleIsRefusedAndOnlyTheLastPickedSourceIsSent() throws Exception {
        MainActivity main = startAs("xiaoming");
        SubmitWritingActivity submit = openSubmit(main);
        type(submit, R.id.edit_title, "难忘的运动会");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // draft.txt is never created on disk; it is picked only to be replaced by the images
        // picked next.
        pickDocument(submit, dir.getPath(), "draft.txt");
        submit.findViewById(R.id.uploadImageContainer).performClick();
        Intent asked = shadowOf(submit).getNextStartedActivityForResult().intent;
        ArrayList<String> images = new ArrayList<>();
        images.add(file(dir, "a.png", new byte[] {1, 2, 3}).getPath());
        images.add(file(dir, "b.png", new byte[] {4, 5}).getPath());
        // The answer uses the image selector's "select_result" key with two real files of 3 and 2
        // bytes.
        shadowOf(submit).receiveResult(asked, SubmitWritingActivity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", images));
        // Picking images shows the image grid and hides the document row, so only the last picked
        // kind of source stays visible.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.imageSelectContainer).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.docSelectContainer).getVisibility());
        assertEquals(2, ((GridView) submit.findViewById(R.id.imageGridView)).getAdapter().getCount());

        submit.findViewById(R.id.btn_submit).performClick();
        // xiaoming already holds a writing with this title, so the server refuses the submit and
        // the screen stays open.
        waitUntil("refusal", () -> SAME_TITLE.equals(dialogText()));
        assertFalse(submit.isFinishing());
        // The refusal adds no second writing and takes no credits, which stay at 20.
        assertEquals(1, serverWritings(2, "难忘的运动会").size());
        assertEquals(20, serverCredits(2));

        // Same screen and same picked images, with a new title that passes the server's check.
        type(submit, R.id.edit_title, "秋游");
        submit.findViewById(R.id.btn_submit).performClick();
        waitUntil("submit", submit::isFinishing);
        JsonObject writing = serverWritings(2, "秋游").get(0).getAsJsonObject();
        // No docs field means the earlier document pick was dropped and only the images were sent.
        assertFalse(writing.has("docs"));
        String[] keys = writing.get("images").getAsString().split(",");
        assertEquals(2, keys.length);
        // Keys keep the pick order, so the second key is b.png; fetching it gives back its 2 bytes
        // {4, 5} as a 2-character body.
        assertTrue(keys[1].endsWith("/image/b.png"));
        assertEquals(2, http("/files/composition/" + enc(keys[1])).length());
    }

    @Test
    public void askQuestionSendsItToTheContact() throws Exception {
        MainActivity main = startAs("xiaoming");
        main.findViewById(R.id.my_question).performClick();
        MessageNewActivity ask = follow(main, MessageNewActivity.class);
        // An empty question title is refused before anything is sent.
        ask.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入问题标题！", dialogText());
        type(ask, R.id.question_title, "结尾怎么写");
        type(ask, R.id.question_content, "总是写不好结尾。");
        ask.findViewById(R.id.btn_ok).performClick();
        waitUntil("sent", () -> "提交问题完成，近期请关注通知里的回复。".equals(dialogText()));
        // receiver 1 is the contact; StartTest checks that AppSetting.CONTACT_EW_ID is 1.
        JsonObject sent = JsonParser.parseString(http("/notifications/api/notifications/?receiver=1"))
                .getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals("结尾怎么写", sent.get("title").getAsString());
        assertEquals("总是写不好结尾。", sent.get("content").getAsString());
        // The sender is xiaoming's id, 2.
        assertEquals(2, sent.get("sender").getAsLong());
        // Pressing the SweetAlert confirm button is what closes the question screen.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(ask.isFinishing());
    }

    @Test
    public void myMessagesNewestFirstAndDeleteOne() throws Exception {
        MainActivity main = startAs("xiaoming");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.tool_bar);
        // The message entry is the toolbar item's action view, so the click goes to that view
        // rather than to the menu item.
        MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.item_message)).performClick();
        MessageActivity messages = follow(main, MessageActivity.class);
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.message_view);
        // Rows load in the background; the wait ends once both of xiaoming's messages are in the
        // adapter.
        waitUntil("rows", () -> list.getAdapter().getItemCount() == 2);
        // Robolectric lays nothing out by itself; without this measure and layout the RecyclerView
        // binds no rows and findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is the newer message, so newest first puts the review notice above the welcome
        // message.
        assertEquals("你的作文《我的妈妈》已批改完成。", ((TextView) first.findViewById(R.id.message_content)).getText().toString());
        assertEquals("4月3日 08:00", ((TextView) first.findViewById(R.id.message_time)).getText().toString());
        assertEquals("欢迎使用，有问题随时提问。", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.message_content)).getText().toString());

        // Deleting row 0 removes the notification whose mid is 2, both from the local table and
        // from the server.
        first.findViewById(R.id.message_delete).performClick();
        waitUntil("row deleted", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(DataSupport.where("mid = ?", "2").find(Notification.class).isEmpty());
        assertEquals(1, DataSupport.findAll(Notification.class).size());
        assertFalse(http("/notifications/api/notifications/?receiver=2").contains("作文已批改"));
        // Destroying the screen must unregister it from EventBus, or the default bus would keep it
        // registered after this test.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(messages);
        assertFalse(EventBus.getDefault().isRegistered(messages));
    }

    @Test
    public void myPointsShowsTheStoredCredits() {
        MainActivity main = startAs("xiaoming");
        main.findViewById(R.id.my_point).performClick();
        MyPointActivity points = follow(main, MyPointActivity.class);
        // The points screen shows xiaoming's 20 stored credits as text.
        assertEquals("20", text(points, R.id.my_point));
    }
}
