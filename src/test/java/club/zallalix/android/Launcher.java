package club.zallalix.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.activity.MangaDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import stub.api.ApiStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here, against the stub API server. Not a test: the test
 * command leaves it out, and README's start command runs it:
 * mvn test -Dtest=Launcher -Dlaunch=SplashActivity [-Did=N]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        ApiStubServer server = ApiStubServer.start(0);
        String name = System.getProperty("launch", "SplashActivity");
        int id = Integer.parseInt(System.getProperty("id", "1"));

        Class<? extends Activity> activityClass = Class.forName("club.zallalix.android.ui.activity." + name)
                .asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        intent.putExtra(MangaDetailsActivity.EXTRA_DETAILS_ID, id);
        intent.putExtra(GalleryActivity.EXTRA_ID, id);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        // The app loads on background threads and answers on the main looper.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        System.out.println("=== " + name);
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
