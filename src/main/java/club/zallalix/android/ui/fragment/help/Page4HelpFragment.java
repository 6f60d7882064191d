/*
 * Fourth help page: overrides HelpPageFragment's two resource hooks with its own drawable and
 * string. newInstance returns it typed as an MGFragment.
 */
package club.zallalix.android.ui.fragment.help;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

/**
 * Help page 4: favorites and downloads.
 */
public class Page4HelpFragment extends HelpPageFragment {

    public static MGFragment newInstance() {
        return new Page4HelpFragment();
    }

    @Override
    protected int getImageResource() {
        return R.drawable.help_page_4;
    }

    @Override
    protected int getTextResource() {
        return R.string.help_screen_page_4_text;
    }
}
