/*
 * Supplies the first help page's picture and text; HelpPageFragment inflates the layout and
 * handles the close button.
 */
package club.zallalix.android.ui.fragment.help;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

/**
 * Help page 1: catalog and its filters.
 */
public class Page1HelpFragment extends HelpPageFragment {

    /**
     * A fresh instance on each call, with no arguments.
     */
    public static MGFragment newInstance() {
        return new Page1HelpFragment();
    }

    @Override
    protected int getImageResource() {
        return R.drawable.help_page_1;
    }

    @Override
    protected int getTextResource() {
        return R.string.help_screen_page_1_text;
    }
}
