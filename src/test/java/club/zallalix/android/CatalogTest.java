/*
 * Robolectric tests of the catalog search screen in NavigationActivity, run against the
 * ApiStubServer that AppTestCase starts. They cover result paging, opening a manga card, the
 * filter pane (hint dialog, three-state genres, text query, clearing), the state of a new filter
 * pane, and Retry after failures. The helpers find the results list, the genre list and the hint
 * through the fragment tree of the activity, and scroll a row into view before reading it. A
 * genre's state is read from the drawable resource id of its checkbox image. Loading runs on
 * background threads, so every check of loaded data waits through await.
 */
package club.zallalix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.ui.activity.MangaDetailsActivity;
import club.zallalix.android.ui.activity.NavigationActivity;
import club.zallalix.android.ui.fragment.search.FilterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.api.ApiStubServer;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start, resume and visible. The tests then wait
     * for the first page of results with no further step.
     */
    private static NavigationActivity start() {
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    private static ListView results(NavigationActivity activity) {
        // The content id is looked up only inside the results pane, because the drawer content
        // container also holds a view with that id.
        return (ListView) activity.findViewById(R.id.result_fragment_container).findViewById(R.id.content);
    }

    /** Waits for the results list on screen to hold count manga. */
    private static void awaitCount(final NavigationActivity activity, final int count) {
        await(new Condition() {
            @Override
            public boolean holds() {
                ListView list = results(activity);
                // The footer is subtracted because a loading footer stays attached while more
                // pages remain. For example, 20 manga plus the footer give getCount 21, which
                // still matches a count of 20.
                return list.isShown() && list.getCount() - list.getFooterViewsCount() == count;
            }
        });
    }

    /** Scrolls the row into view and returns it. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        // Idling lets the list lay out the selected row, so it exists as a child view.
        shadowOf(list.getContext().getMainLooper()).idle();
        // Child indexes count from the first visible row. For example, position 23 with first
        // visible position 15 is child 8.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void click(ListView genres, int position, int times) {
        // Each click moves the genre one step along N, P, X. Two clicks from N end on X, and three
        // clicks return to N.
        for (int i = 0; i < times; i++) genres.performItemClick(row(genres, position), position, 0);
    }

    /** Each genre's checkbox as shown: N neutral, P positive, X negative. */
    private static void assertStates(String states, ListView genres) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < genres.getCount(); i++) {
            ImageView image = (ImageView) row(genres, i).findViewById(R.id.checkbox_image);
            // The checkbox state is known only from the resource the drawable was created from.
            // Any resource other than the positive and negative ones is read as N.
            int res = shadowOf(image.getDrawable()).getCreatedFromResId();
            shown.append(res == R.drawable.widget_checkbox_positive ? 'P'
                    : res == R.drawable.widget_checkbox_negative ? 'X' : 'N');
        }
        assertEquals(states, shown.toString());
    }

    /** The search screen in the drawer's content. */
    private static Fragment wrapper(NavigationActivity activity) {
        // The search screen is a child fragment of the activity's content fragment, placed in the
        // drawer content container.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.drawer_content_container);
    }

    private static DialogFragment hint(NavigationActivity activity) {
        // The hint is the DialogFragment tagged "message" in the search screen's child manager. It
        // is null when the hint is not shown.
        return (DialogFragment) wrapper(activity).getChildFragmentManager().findFragmentByTag("message");
    }

    /** Pages of 20 results without the default excluded genres; scrolling loads the rest; a tap opens the card. */
    @Test
    public void resultsPageOnScrollAndOpenManga() {
        NavigationActivity activity = start();
        // The first page holds 20 manga.
        awaitCount(activity, 20);
        ListView list = results(activity);
        // One footer means the API has further pages.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals("Хроники северного ветра",
                ((TextView) list.getChildAt(0).findViewById(R.id.first_name)).getText().toString());

        // Scrolling to the last position brings the loading footer into view.
        row(list, list.getCount() - 1);
        // The list's scroll listener is called directly with an idle state while the end is
        // visible. This is what makes the list ask for the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds 4 manga, making 24. The footer is then gone because no page
        // remains.
        awaitCount(activity, 24);
        assertEquals(0, list.getFooterViewsCount());
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(((Manga) list.getItemAtPosition(i)).getId());
        // A set of 24 distinct ids shows that the two pages do not overlap.
        assertEquals(24, ids.size());
        // Manga 105, 113 and 120 carry a genre that is excluded by default, so they must never
        // appear.
        assertFalse(ids.contains(105) || ids.contains(113) || ids.contains(120));

        // Clearing the queue of started activities makes the next read return the intent from this
        // tap only.
        shadowOf(app()).clearNextStartedActivities();
        list.performItemClick(row(list, 1), 1, 0);
        Intent card = shadowOf(app()).getNextStartedActivity();
        assertEquals(MangaDetailsActivity.class.getName(), card.getComponent().getClassName());
        // With a default of 0, a missing extra cannot match the tapped manga's id.
        assertEquals(((Manga) list.getItemAtPosition(1)).getId(),
                card.getIntExtra(MangaDetailsActivity.EXTRA_DETAILS_ID, 0));
    }

    /** The filter pane (hint dialog once, API genres in three states, text query) searches, and Clear resets it. */
    @Test
    public void filterSearchesAndClears() {
        // Final because the anonymous Condition below reads it.
        final NavigationActivity activity = start();
        awaitCount(activity, 20);
        final View pane = activity.findViewById(R.id.search_fragment_container);
        shadowOf(activity).clickMenuItem(R.id.action_show_search);
        // Idling commits the hint's DialogFragment, so it can be found by its tag.
        shadowOf(activity.getMainLooper()).idle();
        // The hint shows on the first opening because the first-filters flag defaults to true.
        assertTrue(hint(activity).getDialog().isShowing());
        ((AlertDialog) hint(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ListView genres = (ListView) pane.findViewById(R.id.genres_list);
        // The genres come from the API, so the list is shown only after they load.
        awaitShown(genres);
        // Genres 9, 12 and 32, the last three, are excluded by default; a click cycles N, P, X.
        assertStates("NNNNNNNXXX", genres);
        click(genres, 0, 2);
        click(genres, 1, 3);
        click(genres, 2, 1);
        // Row 0 went N, P, X; row 1 went N, P, X and back to N; row 2 went N to P. The last three
        // rows keep their default X.
        assertStates("XNPNNNNXXX", genres);

        // Fantasy (3) required and comedy (1) excluded leave one match for the trimmed text.
        EditText query = (EditText) pane.findViewById(R.id.query_field);
        // The spaces around the text test that the query is trimmed before it is sent.
        query.setText("  ST ");
        pane.findViewById(R.id.action_search).performClick();
        awaitCount(activity, 1);
        // With fantasy required and comedy excluded, manga 125 is the only match.
        assertEquals(125, ((Manga) results(activity).getItemAtPosition(0)).getId());
        await(new Condition() {
            @Override
            public boolean holds() {
                // A search hides the filter pane once it is done.
                return pane.getVisibility() == View.GONE;
            }
        });

        shadowOf(activity).clickMenuItem(R.id.action_show_search);
        shadowOf(activity.getMainLooper()).idle();
        // Dismissing the hint cleared its flag, so opening the pane a second time shows no dialog.
        assertNull(hint(activity));
        shadowOf(activity).clickMenuItem(R.id.action_clear_filter);
        // Clear empties the query and restores the default genre states, including the three
        // default exclusions.
        assertEquals("", query.getText().toString());
        assertStates("NNNNNNNXXX", genres);

        // The only match for this text has genre 32.
        query.setText("принц");
        pane.findViewById(R.id.action_search).performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                // The only match carries genre 32, which is excluded by default, so the results
                // pane shows its empty view.
                return activity.findViewById(R.id.result_fragment_container).findViewById(R.id.empty).isShown();
            }
        });
    }

    /** The state saved while the screen stays is not reused by a new filter pane, which starts from its own genre states. */
    @Test
    public void newFilterPaneAfterSavedStateStartsFresh() {
        // The controller is kept so the test can drive the activity's lifecycle later.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        NavigationActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_show_search);
        shadowOf(activity.getMainLooper()).idle();
        ((AlertDialog) hint(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView genres = (ListView) activity.findViewById(R.id.search_fragment_container).findViewById(R.id.genres_list);
        awaitShown(genres);
        // One click makes row 0 positive, which is a state worth saving.
        click(genres, 0, 1);
        // The state is saved while the activity stays alive. It is then restarted, not recreated.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().resume();

        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // Going to bookmarks and back to search replaces the search screen, so a new filter pane
        // is built.
        menu.performIdentifierAction(R.id.bookmarks, 0);
        shadowOf(activity.getMainLooper()).idle();
        menu.performIdentifierAction(R.id.search, 0);
        shadowOf(activity.getMainLooper()).idle();
        // The hint was dismissed earlier, so this opening shows no dialog.
        shadowOf(activity).clickMenuItem(R.id.action_show_search);
        // The list is looked up again because the new pane has its own views.
        genres = (ListView) activity.findViewById(R.id.search_fragment_container).findViewById(R.id.genres_list);
        awaitShown(genres);
        // The new pane shows the defaults and not the positive state the saved bundle held for row
        // 0.
        assertStates("NNNNNNNXXX", genres);
    }

    /** A genre request failing otherwise than by the connection (nothing found) shows Retry too. */
    @Test
    public void genresOtherFailureShowsRetry() {
        // With the server stopped, every request fails on the connection.
        server.stop();
        NavigationActivity activity = start();
        View filterPane = activity.findViewById(R.id.search_fragment_container);
        shadowOf(activity).clickMenuItem(R.id.action_show_search);
        awaitShown(filterPane.findViewById(R.id.message));
        filterPane.findViewById(R.id.action_retry).performClick();
        // Retry hides the message at once, before the next request ends.
        assertFalse(filterPane.findViewById(R.id.message).isShown());
        ((FilterFragment) wrapper(activity).getChildFragmentManager().findFragmentById(R.id.search_fragment_container))
                .failure(Failure.NOTHING_FOUND);
        // Calling failure directly on the FilterFragment with NOTHING_FOUND shows that a failure
        // that is not a connection failure also brings back the Retry message.
        assertTrue(filterPane.findViewById(R.id.message).isShown());
    }

    /** Without a connection the results and the genres show Retry, which loads them once the API answers. */
    @Test
    public void noConnectionShowsRetry() {
        // The server is stopped before the activity starts, so the first results request fails.
        server.stop();
        NavigationActivity activity = start();
        View resultsPane = activity.findViewById(R.id.result_fragment_container);
        View filterPane = activity.findViewById(R.id.search_fragment_container);
        // Opening the pane starts the genres request as well, so both panes reach their failure
        // state.
        shadowOf(activity).clickMenuItem(R.id.action_show_search);
        awaitShown(resultsPane.findViewById(R.id.message));
        awaitShown(filterPane.findViewById(R.id.message));

        // A new server is started, so the retries can succeed.
        server = ApiStubServer.start(0);
        resultsPane.findViewById(R.id.action_retry).performClick();
        filterPane.findViewById(R.id.action_retry).performClick();
        awaitCount(activity, 20);
        // The genres list appears only after a successful retry.
        awaitShown(filterPane.findViewById(R.id.genres_list));
    }
}
