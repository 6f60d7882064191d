/*
 * Supplies the third help page's picture and text; HelpPageFragment inflates the layout and
 * handles closing.
 */
package club.zallalix.android.ui.fragment.help;

import club.zallalix.android.R;
import club.zallalix.android.ui.fragment.MGFragment;

/**
 * Help page 3: reading a chapter.
 */
public class Page3HelpFragment extends HelpPageFragment {

    /**
     * A fresh instance on each call, with no arguments.
     */
    public static MGFragment newInstance() {
        return new Page3HelpFragment();
    }

    @Override
    protected int getImageResource() {
        return R.drawable.help_page_3;
    }

    @Override
    protected int getTextResource() {
        return R.string.help_screen_page_3_text;
    }
}
