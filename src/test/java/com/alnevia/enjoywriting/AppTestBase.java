package com.alnevia.enjoywriting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevia.enjoywriting.common.http.HttpUtils;
import com.alnevia.enjoywriting.logon.LogonActivity;
import com.alnevia.enjoywriting.splash.SplashActivity;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** Starts the stub backend for each test and reaches screens the way the app does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(8000);
        HttpUtils.USERNAME = null;
        HttpUtils.PASSWORD = null;
        SoLoader.setInTestMode();
    }

    @After
    public void stopServer() {
        drainTasks();
        server.stop();
    }

    /** Waits until the background tasks queued so far have run and their results are handled. */
    public static void drainTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("queued tasks", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background tasks finish, until cond holds (20 s at most). */
    public static void waitUntil(String what, BooleanSupplier cond) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** Lets running tasks settle for a moment. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitUntil("settle", () -> System.currentTimeMillis() > end);
    }

    /** The launcher activity, followed to the MainActivity it opens. */
    public static MainActivity startApp() {
        return startApp(() -> {});
    }

    /** As startApp(); afterSplash runs once the splash is done, before the main screen opens. */
    public static MainActivity startApp(Runnable afterSplash) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitUntil("splash to open the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        afterSplash.run();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        settle();
        return main;
    }

    /** Builds the activity that from last started, with the intent it used. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + " to start, got " + intent,
                intent != null && cls.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The log-in screen, as the drawer opens it for a logged-out user. */
    public static LogonActivity openLogon(MainActivity main) {
        main.findViewById(R.id.my_point).performClick();
        return follow(main, LogonActivity.class);
    }

    /** Logs in through the drawer's login prompt and the log-in screen, as a user does. */
    public static void logIn(MainActivity main, String username, String password) {
        LogonActivity logon = openLogon(main);
        type(logon, R.id.edit_username, username);
        type(logon, R.id.edit_pwd, password);
        logon.findViewById(R.id.btn_logon).performClick();
        waitUntil("log-in", logon::isFinishing);
    }

    /** GETs a path of the stub server directly. */
    public static String http(String path) throws IOException {
        try (InputStream in = new URL("http://localhost:8000" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A user's credits as the server holds them. */
    public static long serverCredits(long user) throws IOException {
        return JsonParser.parseString(http("/credits/api/user/" + user + "/")).getAsJsonObject().get("credits").getAsLong();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Content text of the dialog shown last, or null when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView content = (TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text);
        return content == null ? null : content.getText().toString();
    }
}
