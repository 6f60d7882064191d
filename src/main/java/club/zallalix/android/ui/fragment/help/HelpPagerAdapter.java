/*
 * Supplies the four help pages to a pager, building a fresh page fragment for each position
 * through each page class's static factory.
 */
package club.zallalix.android.ui.fragment.help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import club.zallalix.android.ui.fragment.MGFragment;

class HelpPagerAdapter extends FragmentStatePagerAdapter {

    HelpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem, where positions 0 to 3 each map to one page.
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        MGFragment fragment;
        switch (position) {
            case 0:
                fragment = Page1HelpFragment.newInstance();
                break;
            case 1:
                fragment = Page2HelpFragment.newInstance();
                break;
            case 2:
                fragment = Page3HelpFragment.newInstance();
                break;
            // Catches position 3 and any other value, so an out-of-range position yields the
            // fourth page rather than an error.
            default:
                fragment = Page4HelpFragment.newInstance();
                break;
        }
        return fragment;
    }
}
