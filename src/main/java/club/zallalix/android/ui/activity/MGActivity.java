package club.zallalix.android.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import club.zallalix.android.ui.fragment.MGFragment;

/**
 * Base activity that lets the screen's fragment handle the back press first.
 */
public class MGActivity extends AppCompatActivity {

    /**
     * Only the fragment in android.R.id.content is asked, and only if it is an MGFragment; it
     * passes the press on to its own children. The default behaviour runs when nobody used it.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof MGFragment && ((MGFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
