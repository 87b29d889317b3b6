/*
 * Drives the account screens end to end against the stub server on localhost:8000. The covered
 * flows are native log-in, QQ sign-in, registration, profile edits, password change and avatar
 * upload. Activities are built and clicked through Robolectric, and background work is awaited
 * with the base class's waitUntil. Each test then checks the locally stored User through LitePal's
 * DataSupport and the server's copy, which it reads back by posting straight to the stub server's
 * login endpoint. After every test the QQ account held on the device is removed, so QQ state never
 * carries from one test into the next.
 */
package com.alnevia.enjoywriting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.alnevia.enjoywriting.bean.Notification;
import com.alnevia.enjoywriting.bean.User;
import com.alnevia.enjoywriting.common.http.HttpUtils;
import com.alnevia.enjoywriting.logon.LogonActivity;
import com.alnevia.enjoywriting.logon.PersonInfoActivity;
import com.alnevia.enjoywriting.logon.RegisterActivity;
import com.alnevia.enjoywriting.photo.cutview.CutViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

public class AccountTest extends AppTestBase {

    /**
     * Tests that put a token and user id into the QQ platform database would otherwise leave them
     * behind. Removing them matters because the first step of
     * qqLogInLogsOnKnownAccountRegistersOnlyWhenUnauthorized expects sign-in to fail with no QQ
     * account.
     */
    @After
    public void clearQQAccount() {
        ShareSDK.getPlatform(QQ.NAME).getDb().removeAccount();
    }

    /** POSTs JSON to the stub server directly; returns "code body". */
    private static String post(String path, String json) throws Exception {
        // The request bypasses the app's HttpUtils, so none of the app's stored credentials go
        // with it. The result joins the status code and body with one space, as in "201 {...}".
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8000" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = c.getResponseCode();
        // For status codes of 400 and above, getInputStream throws, so the body is read from the
        // error stream instead. A refused login therefore comes back as "401 " followed by the
        // body.
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server's copy of the user, read by logging in, or null when the login is refused. */
    private static JsonObject serverUser(String name, String pwd) throws Exception {
        // The JSON is built by concatenation, so names and passwords passed here must not contain
        // quotes or backslashes. Any status other than 200 gives null, and substring(4) strips the
        // "200 " prefix before the body is parsed.
        String r = post("/login/api/login", "{\"username\":\"" + name + "\",\"password\":\"" + pwd + "\"}");
        return r.startsWith("200 ") ? JsonParser.parseString(r.substring(4)).getAsJsonObject() : null;
    }

    private static void waitForDialog(String text) {
        // dialogText reads the content text of the latest dialog only while it is showing. The
        // wait therefore ends when a dialog with exactly this text is on screen.
        waitUntil("dialog " + text, () -> text.equals(dialogText()));
    }

    private static AlertDialog clickForDialog(Activity activity, int id) {
        // The dialog returned is whichever AlertDialog was shown most recently. If the click opens
        // none, that is an earlier dialog or null.
        activity.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the dialog's positive button and runs the click it posts. */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click posts its work to the main looper. Idling the looper runs that work,
        // so changes such as the gender text are visible before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void typeInDialog(Activity activity, int containerId, String text) {
        // This is for profile rows whose container opens a text dialog holding an editInput field.
        // The typed value is applied by confirming with OK.
        AlertDialog dialog = clickForDialog(activity, containerId);
        type(dialog, R.id.editInput, text);
        ok(dialog);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static User storedUser() {
        List<User> users = DataSupport.findAll(User.class);
        // Asserting exactly one row also proves that a log-in or edit replaced the stored user
        // instead of adding a second one.
        assertEquals(1, users.size());
        return users.get(0);
    }

    private static int drawerIconRes(MainActivity main) {
        // Returns the drawable resource the drawer's avatar ImageView was created from, which lets
        // tests compare it with R.drawable.boy.
        return shadowOf(((ImageView) main.findViewById(R.id.user_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void logInStoresUserAndReadMessagesAndShowsNicknameInDrawer() {
        MainActivity main = startApp();
        // The test user gets server id 2. The password and the static HttpUtils.USERNAME are kept
        // for later requests, and the user's notifications are stored locally.
        logIn(main, "xiaoming", "123456");
        User user = storedUser();
        assertEquals(2, user.getUserId());
        assertEquals("123456", user.getPassword());
        assertEquals("xiaoming", HttpUtils.USERNAME);
        // Message ids are sorted before comparing, so the order in which notifications were stored
        // does not matter.
        List<Integer> mids = DataSupport.findAll(Notification.class).stream().map(Notification::getMid)
                .sorted().collect(Collectors.toList());
        assertEquals(List.of(1, 2), mids);
        assertEquals("小明", text(main, R.id.text_username));
        assertEquals(R.drawable.boy, drawerIconRes(main));
    }

    @Test
    public void logInWarnsOnEmptyFieldsAndShowsRefusal() {
        MainActivity main = startApp();
        LogonActivity logon = openLogon(main);
        // The fields are checked in order. An empty username shows no_username first, and only
        // once a username is filled does the empty password show no_pwd.
        logon.findViewById(R.id.btn_logon).performClick();
        assertEquals(logon.getString(R.string.no_username), dialogText());
        // The username is padded with spaces, yet the next click reports the missing password. The
        // padded name therefore passes the empty-username check.
        type(logon, R.id.edit_username, " xiaoming ");
        logon.findViewById(R.id.btn_logon).performClick();
        assertEquals(logon.getString(R.string.no_pwd), dialogText());
        type(logon, R.id.edit_pwd, "wrong");
        logon.findViewById(R.id.btn_logon).performClick();
        // A wrong password is refused by the server with 401. That error text is shown in a
        // dialog, the log-in screen stays open and no User is stored.
        waitForDialog("Error 401: Unauthorized");
        assertFalse(logon.isFinishing());
        assertTrue(DataSupport.findAll(User.class).isEmpty());
    }

    @Test
    public void qqLogInRegistersNewAccount() throws Exception {
        // The platform database is preloaded as if QQ authorisation had already happened: a token,
        // the QQ user id, a nickname and gender "m".
        PlatformDb qq = ShareSDK.getPlatform(QQ.NAME).getDb();
        qq.putToken("token-1");
        qq.putUserId("QQ1A2B3C");
        qq.put("nickname", "企鹅");
        qq.put("gender", "m");
        MainActivity main = startApp();
        LogonActivity logon = openLogon(main);
        logon.findViewById(R.id.btn_qq).performClick();
        waitUntil("QQ log-in", logon::isFinishing);
        User user = storedUser();
        // The QQ user id becomes the account's username, and gender "m" maps to sex 1.
        assertEquals("QQ1A2B3C", user.getName());
        assertEquals(1, user.getSex());
        // The new account is registered on the server with the shared QQ_SSO_PWD from the app
        // settings. That is why logging in with it returns the same id and the QQ nickname.
        JsonObject onServer = serverUser("QQ1A2B3C", AppContext.getInstance().getSetting().QQ_SSO_PWD);
        assertEquals(user.getUserId(), onServer.get("id").getAsLong());
        assertEquals("企鹅", onServer.get("nickname").getAsString());
        assertEquals("企鹅", text(main, R.id.text_username));
        assertEquals(R.drawable.boy, drawerIconRes(main));
    }

    @Test
    public void qqLogInLogsOnKnownAccountRegistersOnlyWhenUnauthorized() throws Exception {
        startApp();
        PlatformDb qq = ShareSDK.getPlatform(QQ.NAME).getDb();
        // No QQ account on the device: the sign-in error.
        LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.btn_qq).performClick();
        waitForDialog("登录失败！");

        // A known account logs on: the server's copy is stored, not the QQ nickname.
        String pwd = AppContext.getInstance().getSetting().QQ_SSO_PWD;
        // The account is registered straight on the server with its own nickname and sex 0. The QQ
        // data set below deliberately differs from it.
        assertTrue(post("/profiles/api/register", "{\"username\":\"QQOLD\",\"password\":\"" + pwd
                + "\",\"nickname\":\"老朋友\",\"sex\":0}").startsWith("201 "));
        qq.putToken("token-2");
        qq.putUserId("QQOLD");
        qq.put("nickname", "新昵称");
        qq.put("gender", "m");
        logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        logon.findViewById(R.id.btn_qq).performClick();
        waitUntil("QQ log-on", logon::isFinishing);
        // The stored user carries the server's nickname and sex 0 rather than the QQ nickname and
        // gender "m". So an existing account is logged on, not registered again, and each
        // storedUser call also asserts there is still one row.
        assertEquals("老朋友", storedUser().getNickname());
        assertEquals(0, storedUser().getSex());

        // Another log-on error is shown, and no registration is tried.
        DataSupport.deleteAll(User.class);
        server.stop();
        List<String> hits = new ArrayList<>();
        HttpServer down = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        // Every request is recorded by path and answered with 503 and no body, since a length of
        // -1 sends none. This makes the log-in step fail with an error other than 401.
        down.createContext("/", ex -> {
            hits.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        try {
            logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
            logon.findViewById(R.id.btn_qq).performClick();
            waitForDialog("Error 503: Service Unavailable");
        } finally {
            down.stop(0);
            // A new stub server is started and assigned to the field even if the wait fails, so
            // the base class's @After stops this instance and later tests find port 8000 served.
            server = StubServer.start(8000);
        }
        // Only the login path was hit. A 503 therefore ends the QQ flow with its error dialog and
        // no registration request; per the test name, registration follows only a 401.
        assertEquals(List.of("/login/api/login"), hits);
        assertTrue(DataSupport.findAll(User.class).isEmpty());
        // The same screen then logs in natively.
        type(logon, R.id.edit_username, "xiaoming");
        type(logon, R.id.edit_pwd, "123456");
        logon.findViewById(R.id.btn_logon).performClick();
        waitUntil("native log-in", logon::isFinishing);
        assertEquals("xiaoming", storedUser().getName());
    }

    @Test
    public void registerFromLogInScreenStoresUserAndShowsIt() throws Exception {
        MainActivity main = startApp();
        LogonActivity logon = openLogon(main);
        logon.findViewById(R.id.btn_register).performClick();
        // The register button starts RegisterActivity, and follow builds it from the exact intent
        // the log-in screen started.
        RegisterActivity reg = follow(logon, RegisterActivity.class);
        type(reg, R.id.edit_username, "li_lei");
        type(reg, R.id.edit_nickname, "李雷");
        type(reg, R.id.edit_pwd, "secret");
        type(reg, R.id.edit_pwd2, "secret");
        type(reg, R.id.edit_email, "li.lei@example.com");
        reg.findViewById(R.id.gender_radio_male).performClick();
        // Checking the agreement box is required. Without it, registration stops at the first
        // check, as the next test shows.
        reg.findViewById(R.id.check_protocal).performClick();
        reg.findViewById(R.id.btn_reg_ok).performClick();
        waitUntil("registration", reg::isFinishing);
        User user = storedUser();
        assertEquals("li_lei", user.getName());
        JsonObject onServer = serverUser("li_lei", "secret");
        assertEquals(user.getUserId(), onServer.get("id").getAsLong());
        assertEquals("李雷", onServer.get("nickname").getAsString());
        assertEquals("li.lei@example.com", onServer.get("email").getAsString());
        // Picking the male radio button is sent to the server as sex 1.
        assertEquals(1, onServer.get("sex").getAsInt());
        // After registering, the new user is logged in, so the drawer of the still-open main
        // screen shows the new nickname.
        assertEquals("李雷", text(main, R.id.text_username));
    }

    @Test
    public void registerChecksInOrderThenShowsServerRefusal() {
        startApp();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Every field starts invalid: the agreement is unchecked, the username has a non-ASCII
        // character and "!", the email has no "@", and the two passwords differ.
        type(reg, R.id.edit_username, "小明!");
        type(reg, R.id.edit_email, "not-a-mail");
        type(reg, R.id.edit_pwd, "a");
        type(reg, R.id.edit_pwd2, "b");
        String[] expected = {"请先同意轻松作文使用协议！", "用户名只能由英文字母和数字以及下划线组成！", "请输入正确的邮箱地址！",
            "两次输入的密码不一致！"};
        String[] shown = new String[4];
        // Each round clicks register, records the dialog and fixes only the field that dialog
        // complained about. The four messages prove the checks run in the order agreement,
        // username, email, password match.
        for (int i = 0; i < 4; i++) {
            reg.findViewById(R.id.btn_reg_ok).performClick();
            shown[i] = dialogText();
            switch (i) {
                case 0: ((CheckBox) reg.findViewById(R.id.check_protocal)).setChecked(true); break;
                case 1: type(reg, R.id.edit_username, "xiaoming"); break;
                // The email is cleared rather than corrected, and the next click reports the
                // password mismatch. So an empty email passes the email check.
                case 2: type(reg, R.id.edit_email, ""); break;
                default: type(reg, R.id.edit_pwd2, "a");
            }
        }
        assertArrayEquals(expected, shown);
        reg.findViewById(R.id.btn_reg_ok).performClick();
        // With every local check passed, the request reaches the server, which answers 400. The
        // screen shows that error, stays open and stores no user.
        waitForDialog("Error 400: Bad Request");
        assertFalse(reg.isFinishing());
        assertTrue(DataSupport.findAll(User.class).isEmpty());
    }

    @Test
    public void personInfoEditsAreSentAndStored() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        main.findViewById(R.id.text_username).performClick();
        // Tapping the nickname in the drawer while logged in opens the profile screen. It starts
        // with the username and the gender text for sex 1.
        PersonInfoActivity info = follow(main, PersonInfoActivity.class);
        assertEquals("xiaoming", text(info, R.id.userid));
        assertEquals("男", text(info, R.id.gender));
        typeInDialog(info, R.id.nicknameContainer, "明明");
        typeInDialog(info, R.id.mailContainer, "ming@example.com");
        AlertDialog gender = clickForDialog(info, R.id.genderContainer);
        // Gender is a single-choice dialog. Item 0 confirmed with OK sets the female text, and
        // item 1 cancelled with the negative button leaves it unchanged.
        shadowOf(gender).clickOnItem(0);
        ok(gender);
        assertEquals("女", text(info, R.id.gender));
        gender = clickForDialog(info, R.id.genderContainer);
        shadowOf(gender).clickOnItem(1);
        gender.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("女", text(info, R.id.gender));
        // The edits are only sent when btnOK is pressed. After the screen finishes, the local
        // user, the server's copy and the drawer all show the new nickname, email and sex 0.
        info.findViewById(R.id.btnOK).performClick();
        waitUntil("update", info::isFinishing);
        assertEquals("明明", text(main, R.id.text_username));
        User user = storedUser();
        assertEquals("明明", user.getNickname());
        assertEquals("ming@example.com", user.getEmail());
        assertEquals(0, user.getSex());
        JsonObject onServer = serverUser("xiaoming", "123456");
        assertEquals("明明", onServer.get("nickname").getAsString());
        assertEquals("ming@example.com", onServer.get("email").getAsString());
        assertEquals(0, onServer.get("sex").getAsInt());
    }

    @Test
    public void passwordChangeChecksOldPasswordFirst() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        main.findViewById(R.id.text_username).performClick();
        PersonInfoActivity info = follow(main, PersonInfoActivity.class);
        // The first pass uses a wrong old password and the second the right one, both with the
        // same new password typed twice.
        for (String old : new String[] {"bad", "123456"}) {
            AlertDialog dialog = clickForDialog(info, R.id.pwdModifyText);
            type(dialog, R.id.editOldPwd, old);
            type(dialog, R.id.editPwd1, "654321");
            type(dialog, R.id.editPwd2, "654321");
            ok(dialog);
            if (old.equals("bad")) {
                waitForDialog("输入的旧密码不正确！");
                // After the wrong old password, the error dialog shows and the server still
                // accepts the original password, so nothing was changed.
                assertTrue(serverUser("xiaoming", "123456") != null);
            }
        }
        // The app replaces its static HttpUtils.PASSWORD once the change succeeds. Afterwards the
        // server refuses the old password and accepts the new one.
        waitUntil("password change", () -> "654321".equals(HttpUtils.PASSWORD));
        assertTrue(serverUser("xiaoming", "123456") == null);
        assertTrue(serverUser("xiaoming", "654321") != null);
    }

    @Test
    public void avatarIsCutUploadedAndSetOnServer() throws Exception {
        MainActivity main = startApp();
        logIn(main, "xiaoming", "123456");
        main.findViewById(R.id.text_username).performClick();
        PersonInfoActivity info = follow(main, PersonInfoActivity.class);
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        picture.getParentFile().mkdirs();
        // A 640 by 480 PNG is written to the public Pictures directory, so the picker result below
        // points at a real file.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);

        info.findViewById(R.id.iconContainer).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>(List.of(picture.getPath()));
        // The picker is not run. Its result is delivered as the intent the profile screen started,
        // with a "select_result" list holding the one path, and that result opens the crop screen.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        CutViewActivity cut = follow(info, CutViewActivity.class);
        cut.findViewById(R.id.cutBtn).performClick();
        waitUntil("cut and upload", cut::isFinishing);

        // The icon URL is the STOR_DARENAPP base plus the object path with each slash encoded as
        // %2F, keyed by the username.
        String icon = serverUser("xiaoming", "123456").get("icon").getAsString();
        assertEquals(AppContext.getInstance().getSetting().STOR_DARENAPP
                + "/enjoywriting%2Fportrait%2Fxiaoming%2Ficon_xiaoming.png", icon);
        HttpURLConnection c = (HttpURLConnection) new URL(icon).openConnection();
        assertEquals(200, c.getResponseCode());
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(c.getInputStream().readAllBytes()));
        // The uploaded image is 300 by 300, although the source was 640 by 480, so the cut
        // produces a fixed square size.
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());
        // The crop screen's result is fed back to the profile screen under the intent that started
        // it, so the screen handles it as that request's answer.
        shadowOf(info).receiveResult(cut.getIntent(), Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        String saved = shadowOf(cut).getResultIntent().getStringExtra("filePath");
        assertTrue(new File(saved).length() > 0);
        assertTrue(((SimpleDraweeView) info.findViewById(R.id.userIcon)).getController().toString()
                .contains("uri=file://" + saved + ","));
    }
}
