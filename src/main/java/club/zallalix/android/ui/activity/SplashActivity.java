/*
 * Shows the app's splash screen by hosting a new SplashFragment in the single-fragment container.
 */
package club.zallalix.android.ui.activity;

import android.support.v4.app.Fragment;

import club.zallalix.android.ui.fragment.splash.SplashFragment;

/**
 * Loads fragment which shows splash
 */
public class SplashActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {

        return SplashFragment.newInstance();
    }


}
