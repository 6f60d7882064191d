package club.zallalix.android;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.api.ApiStubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app: the stub API server runs for each test, and await lets the
 * app's background threads work while the main looper delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiStubServer server;

    @Before
    public void startServer() {
        server = ApiStubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static ZallaLix app() {
        return (ZallaLix) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    protected static void await(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper until the view is on screen.
     */
    protected static void awaitShown(final View view) {
        await(new Condition() {
            @Override
            public boolean holds() {
                return view.isShown();
            }
        });
    }

    protected interface Condition {
        boolean holds();
    }
}
