package club.zallalix.android.ui.activity;

import android.support.v4.app.Fragment;

import club.zallalix.android.ui.fragment.help.HelpFragment;

/**
 * Class loads help fragment in to single fragment container
 */
public class HelpActivity extends SingleFragmentActivity {

    /**
     * Help takes no arguments. A new fragment is made only when the container is empty.
     */
    @Override
    protected Fragment createFragment() {

        return HelpFragment.newInstance();
    }
}
