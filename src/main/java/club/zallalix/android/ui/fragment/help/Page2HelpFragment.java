/*
 * Supplies the second help page's picture and text; HelpPageFragment builds the page and closes
 * help.
 */
package club.zallalix.android.ui.fragment.help;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

/**
 * Help page 2: manga card and its chapters.
 */
public class Page2HelpFragment extends HelpPageFragment {

    /**
     * A fresh instance on each call, with no arguments to restore.
     */
    public static MGFragment newInstance() {
        return new Page2HelpFragment();
    }

    @Override
    protected int getImageResource() {
        return R.drawable.help_page_2;
    }

    @Override
    protected int getTextResource() {
        return R.string.help_screen_page_2_text;
    }
}
