/*
 * Base for activities that show exactly one fragment. onCreate sets the container layout and, if
 * no fragment is present yet, adds the one each subclass returns from createFragment.
 */
package club.zallalix.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import club.zallalix.android.R;

/**
 * Class is implemented for clearing code from initialization fragments which need for simplify
 */
abstract class SingleFragmentActivity extends MGActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_single_fragment_container);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up android.R.id.content. After a configuration change the fragment manager
        // restores the old fragment there, so the null check keeps createFragment from adding a
        // second one.
        Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);

        if (fragment == null) {
            fragment = createFragment();
            // A null from createFragment leaves the container empty instead of committing a
            // transaction.
            if (fragment != null) {
                fragmentManager.beginTransaction()
                        .replace(android.R.id.content, fragment)
                        .commit();
            }
        }
    }

    protected abstract Fragment createFragment();
}
