/*
 * Tests of the favorites screen, reached through the drawer's bookmarks item. `saveFavorite`
 * writes a minimal Manga, built from JSON with only an id and a first name, straight into the
 * database. `favorites` starts NavigationActivity and selects the item. The tests check the rows
 * and their click, which opens the details card for that manga id. They also check that a pause
 * and resume reloads the list after the database changes, and that the empty view's button returns
 * to search.
 */
package club.zallalix.android;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import club.zallalix.android.io.model.Manga;
import club.zallalix.android.ui.activity.MangaDetailsActivity;
import club.zallalix.android.ui.activity.NavigationActivity;
import club.zallalix.android.ui.fragment.search.SearchWrapperFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends AppTestCase {

    /**
     * The name goes into the JSON as is, so it must hold no double quote or backslash.
     */
    private static void saveFavorite(int id, String name) {
        app().getDatabaseManager().saveFavorite(
                new Gson().fromJson("{\"id\": " + id + ", \"first_name\": \"" + name + "\"}", Manga.class));
    }

    /** Opens the favorites screen from the drawer. */
    private static ActivityController<NavigationActivity> favorites() {
        // After setup, the bookmarks item is run and the looper idled so the screen's fragment
        // transaction takes effect before callers look it up.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        ((NavigationView) controller.get().findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.bookmarks, 0);
        shadowOf(controller.get().getMainLooper()).idle();
        return controller;
    }

    /** The favorites screen lists the saved favorites and opens one's card. */
    @Test
    public void listsFavoritesAndOpensOne() {
        saveFavorite(102, "Стеклянный маяк");
        saveFavorite(107, "Сто дней до весны");
        // Lookups are scoped to the drawer content container, so ids such as content resolve
        // inside the favorites screen.
        View screen = favorites().get().findViewById(R.id.drawer_content_container);
        final ListView list = (ListView) screen.findViewById(R.id.content);
        // Rows load after the screen appears, so the test waits for both of them.
        await(new Condition() {
            @Override
            public boolean holds() {
                return list.isShown() && list.getChildCount() == 2;
            }
        });
        // Favorites are listed in save order: 102 is row 0 and 107, saved second, is row 1.
        assertEquals("Сто дней до весны",
                ((TextView) list.getChildAt(1).findViewById(R.id.first_name)).getText().toString());

        // Clears earlier starts so the next read returns the card's intent.
        shadowOf(app()).clearNextStartedActivities();
        // Clicks row 1. The intent must carry the manga id 107, not the row position.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent card = shadowOf(app()).getNextStartedActivity();
        assertEquals(MangaDetailsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(107, card.getIntExtra(MangaDetailsActivity.EXTRA_DETAILS_ID, 0));
    }

    /** A favorite removed elsewhere leaves the list on return, one added shows it again; the empty screen leads back to search. */
    @Test
    public void emptyFavoritesLeadBackToSearch() {
        saveFavorite(102, "Стеклянный маяк");
        ActivityController<NavigationActivity> controller = favorites();
        NavigationActivity activity = controller.get();
        View screen = activity.findViewById(R.id.drawer_content_container);
        awaitShown(screen.findViewById(R.id.content));

        // The favorite is removed in the database, not through the screen, so only the pause and
        // resume makes the screen reload and show the empty view.
        app().getDatabaseManager().removeFavorite(102);
        controller.pause().resume();
        awaitShown(screen.findViewById(R.id.empty));
        saveFavorite(107, "Сто дней до весны");
        controller.pause().resume();
        awaitShown(screen.findViewById(R.id.content));
        app().getDatabaseManager().removeFavorite(107);
        controller.pause().resume();
        awaitShown(screen.findViewById(R.id.empty));
        // The empty view's button must put search back in the drawer container.
        screen.findViewById(R.id.action_show_search).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Fragment navigation = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(navigation.getChildFragmentManager().findFragmentById(R.id.drawer_content_container)
                instanceof SearchWrapperFragment);
    }
}
