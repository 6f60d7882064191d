/*
 * Checks that the first NavigationActivity start opens HelpActivity and a second start does not.
 * Also checks that help's pager holds four pages with different texts, and that its Close button
 * finishes the activity.
 */
package club.zallalix.android;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import club.zallalix.android.ui.activity.HelpActivity;
import club.zallalix.android.ui.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelpTest extends AppTestCase {

    /** The first start opens help once; help has four pages and Close finishes it. */
    @Test
    public void firstStartOpensHelpOnce() {
        Robolectric.buildActivity(NavigationActivity.class).setup();
        // `getNextStartedActivity` removes the intent it returns, so the null check below sees
        // only what the second start did.
        Intent help = shadowOf(app()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        Robolectric.buildActivity(NavigationActivity.class).setup();
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Starts help with the very intent the navigation activity sent.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.help_pager);
        assertEquals(4, pager.getAdapter().getCount());
        Set<CharSequence> texts = new HashSet<>();
        // The pager keeps only the current page and its neighbours as children, so each page is
        // made current in turn. The set drops repeated texts, so a size of 4 proves the four texts
        // differ.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(activity.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                texts.add(((TextView) pager.getChildAt(c).findViewById(R.id.help_page_text)).getText());
            }
        }
        assertEquals(4, texts.size());
        assertTrue(texts.contains(activity.getString(R.string.help_screen_page_4_text)));

        // After the loop the last page is current, and the Close button is looked up inside its
        // view.
        pager.findViewById(R.id.action_close_help).performClick();
        assertTrue(activity.isFinishing());
    }
}
