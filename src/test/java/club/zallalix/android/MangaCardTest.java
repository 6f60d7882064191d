/*
 * Tests of the manga details card against the stub API server. `card` starts MangaDetailsActivity
 * with a manga id. `assertReader` takes the next started activity and checks it is the reader for
 * a given chapter. `awaitFavorites` waits on the stored favorites. The tests cover the details
 * fields, the favorite toggle and its icon, Start reading, the chapters page and back, and
 * Continue after a chapter is saved as current. They also cover a manga the server does not know,
 * and Retry after the connection returns.
 */
package club.zallalix.android;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.api.CurrentChapterManager;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.activity.MangaDetailsActivity;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.api.ApiStubServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MangaCardTest extends AppTestCase {

    /**
     * `setup()` brings the activity to resumed, so its load has begun when the controller is
     * returned.
     */
    private static ActivityController<MangaDetailsActivity> card(int id) {
        Intent intent = new Intent(app(), MangaDetailsActivity.class).putExtra(MangaDetailsActivity.EXTRA_DETAILS_ID, id);
        return Robolectric.buildActivity(MangaDetailsActivity.class, intent).setup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Asserts that the last started activity is the reader for this chapter. */
    private static void assertReader(int chapterId) {
        // The intent is removed as it is read, so each call checks a new start.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(chapterId, intent.getIntExtra(GalleryActivity.EXTRA_ID, 0));
    }

    /** Waits for the stored favorites to be just this manga, or none for 0. */
    private static void awaitFavorites(final int id) {
        await(new Condition() {
            @Override
            public boolean holds() {
                List<Manga> list = app().getDatabaseManager().getFavoriteList();
                // An id of 0 means no favorites. Any other id must be the only stored favorite;
                // for example, after the first toggle on 101 the list [101] passes.
                return id == 0 ? list.isEmpty() : list.size() == 1 && list.get(0).getId() == id;
            }
        });
    }

    /** The card shows the details, toggles the favorite, starts at the first chapter and shows the chapters. */
    @Test
    public void cardShowsDetailsTogglesFavoriteAndStartsReading() {
        MangaDetailsActivity activity = card(101).get();
        View details = activity.findViewById(R.id.content);
        awaitShown(details);
        assertEquals("Хроники северного ветра", text(details, R.id.first_name));
        assertEquals("Kita Kaze Chronicle", text(details, R.id.second_name));
        assertEquals("фэнтези, приключения", text(details, R.id.genres));
        assertTrue(text(details, R.id.authors).startsWith("Автор: "));
        // Last chapter stays hidden while no chapter of this manga has been read.
        assertFalse(details.findViewById(R.id.action_last_chapter).isShown());

        details.findViewById(R.id.action_start_reading).performClick();
        // Start reading opens the manga's first chapter, 1101.
        assertReader(1101);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.widget_toolbar);
        MenuItem favorite = toolbar.getMenu().findItem(R.id.action_favorite);
        assertTrue(favorite.isVisible());
        // Each run of the menu action flips the favorite. The icon is checked only after the
        // database shows the change: remove icon while favorite, plain bookmark after.
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        awaitFavorites(101);
        assertEquals(R.drawable.ic_action_bookmark_remove, shadowOf(favorite.getIcon()).getCreatedFromResId());
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        awaitFavorites(0);
        assertEquals(R.drawable.ic_action_bookmark, shadowOf(favorite.getIcon()).getCreatedFromResId());

        // The chapters button moves the details pager to page 1. Back then returns it to page 0
        // instead of finishing the card.
        details.findViewById(R.id.action_show_chapters).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.details_content_pager);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    /** Back from reading, the card reloads and Continue replaces Start and opens the last read chapter. */
    @Test
    public void continueOpensLastReadChapter() {
        ActivityController<MangaDetailsActivity> card = card(101);
        View details = card.get().findViewById(R.id.content);
        // Waiting for Start reading makes sure the first load is done before a current chapter is
        // saved.
        awaitShown(details.findViewById(R.id.action_start_reading));
        ((CurrentChapterManager) app().getContentManager(ContentManagers.CURRENT_CHAPTER_MANAGER))
                .saveCurrentChapter(101, 1103);
        // The saved chapter reaches the database later, so the card is not reloaded until it is
        // there.
        await(new Condition() {
            @Override
            public boolean holds() {
                return app().getDatabaseManager().getCurrentChapter(101) != null;
            }
        });

        // The pause and resume makes the card reload and pick up the saved chapter, which swaps
        // Start for Continue.
        card.pause().resume();
        awaitShown(details.findViewById(R.id.action_last_chapter));
        assertFalse(details.findViewById(R.id.action_start_reading).isShown());
        details.findViewById(R.id.action_last_chapter).performClick();
        assertReader(1103);
    }

    /** An unknown manga offers removal from favorites; with no connection Retry loads the card. */
    @Test
    public void missingMangaAndNoConnection() {
        // A favorite with id 999, which the stub server does not serve, so the card shows its
        // empty view.
        app().getDatabaseManager().saveFavorite(new Gson().fromJson("{\"id\": 999, \"first_name\": \"Удаленная\"}", Manga.class));
        MangaDetailsActivity missing = card(999).get();
        awaitShown(missing.findViewById(R.id.empty));
        // Removing it from the empty view finishes the card and deletes the stored favorite.
        missing.findViewById(R.id.action_remove_favorite).performClick();
        assertTrue(missing.isFinishing());
        awaitFavorites(0);

        // With the server stopped, loading 102 fails and the message view with Retry shows.
        server.stop();
        MangaDetailsActivity activity = card(102).get();
        awaitShown(activity.findViewById(R.id.message));
        // A new server is started and kept in the shared field, so Retry can load the card.
        server = ApiStubServer.start(0);
        activity.findViewById(R.id.action_retry).performClick();
        awaitShown(activity.findViewById(R.id.content));
        assertEquals("Стеклянный маяк", text(activity.findViewById(R.id.content), R.id.first_name));
    }
}
