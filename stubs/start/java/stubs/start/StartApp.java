// The app's start on its host here: the stub backend, then the manifest's launcher activity under
// Robolectric, followed to MainActivity; prints what the main screen shows.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alnevia.enjoywriting.MainActivity;
import com.alnevia.enjoywriting.R;
import com.alnevia.enjoywriting.splash.SplashActivity;
import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(8000);
        try {
            // A device always has a native library folder; Robolectric's application has none.
            SoLoader.setInTestMode();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 600 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(splash).getNextStartedActivity();
                Thread.sleep(50);
            }
            System.out.println("Splash opened: " + next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.tool_bar)).getTitle());
            TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText());
            }
            RecyclerView list = (RecyclerView) main.findViewById(R.id.enjoy_class_view);
            System.out.println("Rows in the first list: " + list.getAdapter().getItemCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("Row: " + ((TextView) list.getChildAt(i).findViewById(R.id.class_k_title)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
