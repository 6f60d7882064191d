/*
 * Robolectric tests of the navigation drawer in NavigationActivity. `start` builds and sets up the
 * activity. `openDrawer` clicks the toolbar's image button. `settle` steps the main looper and the
 * drawer's scroller until the slide finishes. `screen` reads the fragment now shown in the drawer
 * content container. One test walks the drawer items and the external group link. The other checks
 * that back closes the drawer first, then needs a second press timed by the real clock before the
 * activity finishes.
 */
package club.zallalix.android;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;

import club.zallalix.android.ui.activity.NavigationActivity;
import club.zallalix.android.ui.fragment.about.AboutFragment;
import club.zallalix.android.ui.fragment.favorites.FavoritesFragment;
import club.zallalix.android.ui.fragment.saved.ExpandableSavedFragment;
import club.zallalix.android.ui.fragment.saved.SavedQueueFragment;
import club.zallalix.android.ui.fragment.search.SearchWrapperFragment;
import club.zallalix.android.ui.fragment.settings.SettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestCase {

    /**
     * `setup()` takes the activity through create, start and resume, so its views and fragments
     * exist on return.
     */
    private static NavigationActivity start() {
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /** Runs the drawer's slide to its end, as drawing frames would. */
    private static void settle(DrawerLayout drawer) {
        // 50 rounds of 20 ms give one second of looper time. `computeScroll` after each round
        // moves the drawer's scroller, which would otherwise only move on drawn frames, and frames
        // are never drawn here.
        for (int i = 0; i < 50; i++) {
            shadowOf(drawer.getContext().getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    /** Opens the drawer with the toolbar's navigation button. */
    private static DrawerLayout openDrawer(NavigationActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.widget_toolbar);
        // Clicks every ImageButton child of the toolbar instead of looking one up by id; the
        // navigation icon is expected to be among them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        settle(drawer);
        // Fails at once if the click did not open the drawer, so callers can rely on an open
        // drawer.
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        return drawer;
    }

    private static Fragment screen(NavigationActivity activity) {
        // The activity's root fragment sits in android.R.id.content, and its child fragment
        // manager holds the current screen in drawer_content_container.
        Fragment navigation = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return navigation.getChildFragmentManager().findFragmentById(R.id.drawer_content_container);
    }

    /** Each drawer item opens its screen and closes the drawer; the group item opens its link. */
    @Test
    public void drawerItemsOpenTheirScreens() {
        NavigationActivity activity = start();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation_view);
        // Search is the screen shown right after start.
        assertTrue(screen(activity) instanceof SearchWrapperFragment);

        // `items` and `screens` are parallel arrays: menu id i must open fragment class i. Search
        // comes last, so each item is chosen from a screen other than its own, and the loop ends
        // back on the start screen.
        int[] items = {R.id.bookmarks, R.id.download, R.id.queue, R.id.settings, R.id.about, R.id.search};
        Class<?>[] screens = {FavoritesFragment.class, ExpandableSavedFragment.class, SavedQueueFragment.class,
                SettingsFragment.class, AboutFragment.class, SearchWrapperFragment.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened each round because every selection is expected to close it.
            DrawerLayout drawer = openDrawer(activity);
            // `performIdentifierAction` runs the item's selection handling as a tap would.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            settle(drawer);
            assertEquals(screens[i], screen(activity).getClass());
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }

        // Empties the record of started activities, so the next read returns the link's intent and
        // not one from an earlier start.
        shadowOf(app()).clearNextStartedActivities();
        navigation.getMenu().performIdentifierAction(R.id.vk, 0);
        Intent link = shadowOf(app()).getNextStartedActivity();
        // The group item must start a VIEW intent for its web address, not switch screens.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://vk.com/example_group", link.getDataString());
    }

    /** Back closes the open drawer first, then exits only on a second press within 1.5 s. */
    @Test
    public void backClosesDrawerThenAsksForSecondPress() throws InterruptedException {
        NavigationActivity activity = start();
        DrawerLayout drawer = openDrawer(activity);
        // With the drawer open, the first back only closes it and shows no toast.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getLatestToast());

        // With the drawer closed, back shows the "click twice" toast and keeps the activity.
        activity.onBackPressed();
        // The toast is posted to the main looper, so it is idled before counting.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.click_twice_to_close),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText());
        assertFalse(activity.isFinishing());

        // The app times the second press with the wall clock.
        Thread.sleep(1600);
        // After 1.6 s, past the 1.5 s window, this press counts as a first press again: a second
        // toast appears and the activity stays.
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        // Pressed right away, inside the window, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
