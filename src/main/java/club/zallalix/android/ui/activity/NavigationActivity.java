/*
 * Root activity that hosts the navigation fragment. On a resume while the stored first-load flag
 * is absent or true, it opens the help screen once.
 */
package club.zallalix.android.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.ui.fragment.navigation.NavigationFragment;

public class NavigationActivity extends SingleFragmentActivity {

    public static final String SETTING_APP_FIRST_LOAD = "club.zallalix.android.ui.activity.NavigationActivity.first_load";

    @Override
    protected void onResume() {
        super.onResume();
        ZallaLix app = (ZallaLix) getApplicationContext();
        SharedPreferences preferences = app.getSettings();
        // A missing key reads as true, so help opens on the first resume. The flag is written
        // false before startActivity, so returning from help does not open it again.
        boolean appFirstLoad = preferences.getBoolean(SETTING_APP_FIRST_LOAD, true);
        if (appFirstLoad) {
            preferences.edit().putBoolean(SETTING_APP_FIRST_LOAD, false).apply();
            final Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected Fragment createFragment() {

        return NavigationFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back behavior.
        super.onBackPressed();
    }
}
