/*
 * Hosts the gallery fragment for the chapter id passed in the intent and sets up Appodeal
 * interstitial ads. onCreate hands the Appodeal initialization, caching and listener registration
 * to the app's background thread. When the intent flags a move to the next chapter, it also
 * schedules an interstitial to show 700 ms later on the main looper. The activity is its own
 * interstitial listener and logs ad failure, show and click events through FlurryHelper.
 */
package club.zallalix.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.ui.fragment.gallery.GalleryFragment;
import club.zallalix.android.util.FlurryHelper;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

/**
 * Class is loading parameters about chapter and load fragment in to single fragment container
 */
public class GalleryActivity extends SingleFragmentActivity implements InterstitialCallbacks {

    final String APP_KEY = "YOUR_APPODEAL_APP_KEY";

    public static final String EXTRA_ID = "club.zallalix.android.ui.activity.GalleryActivity.extra.id";

    public static final String EXTRA_IS_NEXT_CHAPTER = "club.zallalix.android.ui.activity.GalleryActivity.extra.is.next.chapter";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZallaLix app = (ZallaLix) getApplicationContext();
        // The whole ad setup is passed to app.runOnBackgroundThread as one Runnable, and the
        // listener is registered after initialize and cache.
        app.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // initialize appodeal
                Appodeal.setTesting(false);
                // With auto-caching off, the explicit cache call below is what requests an ad.
                Appodeal.setAutoCache(1, false);
                Appodeal.initialize(GalleryActivity.this, APP_KEY, 1);
                Appodeal.cache(GalleryActivity.this, 1);
                Appodeal.setInterstitialCallbacks(GalleryActivity.this);
            }
        });

        // A missing extra reads as false, so an ad is requested only when the caller sets the flag
        // to true.
        boolean isNextChapter = getIntent().getBooleanExtra(EXTRA_IS_NEXT_CHAPTER, false);
        if (isNextChapter) {
            FlurryHelper.logEvent("request_to_show_ad");
            // Posted to the main looper with a fixed 700 ms delay, with no check that the
            // background setup has finished.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Appodeal.show(GalleryActivity.this, 1);
                }
            }, 700);
        }
    }

    @Override
    protected Fragment createFragment() {
        // -1 marks a missing extra. createFragment runs only when no fragment exists yet, so a
        // missing id fails the first creation with IllegalArgumentException.
        int id = getIntent().getIntExtra(EXTRA_ID, -1);

        if (id == -1)
            throw new IllegalArgumentException("id is is not define");

        return GalleryFragment.newInstance(id);
    }


    // interface all appodeal about Interstitial
    @Override
    public void onInterstitialLoaded(boolean b) {

    }

    /**
     * The callbacks log to Flurry under fixed event names; the loaded and closed events do
     * nothing.
     */
    @Override
    public void onInterstitialFailedToLoad() {
        FlurryHelper.logEvent("fail_to_show_ad_appodeal");
    }

    @Override
    public void onInterstitialShown() {
        FlurryHelper.logEvent("show_ad_appodeal");
    }

    @Override
    public void onInterstitialClicked() {
        FlurryHelper.logEvent("clicked_ad_appodeal");
    }

    @Override
    public void onInterstitialClosed() {

    }
}
