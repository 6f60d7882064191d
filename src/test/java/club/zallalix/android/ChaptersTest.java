/*
 * Robolectric tests of the chapters page in the manga card (MangaDetailsActivity), using manga
 * 101, whose chapters run from 1101 to 1125. They check paging by twenty, opening a chapter in
 * GalleryActivity, the query filter, the sort toggle and Retry. openChapters switches the card's
 * pager to the chapters page. list, rows and row search the fragment tree again on each call and
 * return null until the list fragment has a view, so they can be polled inside await.
 * DownloadsTest reuses these package-level helpers to queue chapters from rows.
 */
package club.zallalix.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.ui.activity.GalleryActivity;
import club.zallalix.android.ui.activity.MangaDetailsActivity;
import club.zallalix.android.ui.fragment.manga.chapters.ChaptersWrapperFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stub.api.ApiStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chapters page of a manga card (MangaDetailsActivity, manga 101 with 25 chapters).
 */
public class ChaptersTest extends AppTestCase {

    /** The list shows 20 chapters, newest first, loads the other 5 at its end; a row opens its chapter. */
    @Test
    public void pagesByTwentyAndOpensChapter() {
        FragmentActivity activity = openChapters(101);
        awaitRows(activity, 20);
        // Newest first, so row 0 is the highest id.
        assertEquals(1125, row(activity, 0).getId());

        ListView list = list(activity);
        list.smoothScrollToPosition(list.getCount() - 1);
        // Simulated time advances two seconds so the smooth scroll finishes and reaches the end
        // that loads the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        awaitRows(activity, 25);
        // Row 24 is the oldest chapter: 1125 − 24 = 1101.
        assertEquals(1101, row(activity, 24).getId());
        // getCount on the ListView itself includes a footer. A count of 25 for 25 chapters
        // therefore means the footer was removed.
        assertEquals("the loading footer is gone at the end", 25, list.getCount());

        // The position alone drives the click, so no row view is needed. Position 3 is chapter
        // 1125 − 3 = 1122.
        list.performItemClick(null, 3, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        // With a default of −1, a missing extra cannot pass.
        assertEquals(1122, started.getIntExtra(GalleryActivity.EXTRA_ID, -1));
    }

    /** A query filters the chapters and hides sorting, clearing it restores them, sort flips to ascending. */
    @Test
    public void queryFiltersAndSortFlipsOrder() {
        FragmentActivity activity = openChapters(101);
        awaitRows(activity, 20);

        shadowOf(activity).clickMenuItem(R.id.action_show_search);
        EditText field = (EditText) activity.findViewById(R.id.query_field);
        assertTrue(field.isShown());
        field.setText("турнир");
        // The IME search action runs the query, as pressing search on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitRows(activity, 3);
        assertEquals(1107, row(activity, 0).getId());
        // Three chapters match, still newest first, from 1107 down to 1105.
        assertEquals(1105, row(activity, 2).getId());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.widget_toolbar);
        // Sorting is hidden while a query filters the list.
        assertFalse(toolbar.getMenu().findItem(R.id.action_sort).isVisible());

        activity.findViewById(R.id.action_clear_search).performClick();
        awaitRows(activity, 20);
        assertTrue(toolbar.getMenu().findItem(R.id.action_sort).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        awaitRows(activity, 20);
        // After the sort flips to ascending, the first page runs from 1101 up to 1120.
        assertEquals(1101, row(activity, 0).getId());
        assertEquals(1120, row(activity, 19).getId());
    }

    /** Without a connection the list shows the retry message, and retry loads the chapters. */
    @Test
    public void lostConnectionShowsRetry() {
        server.stop();
        final FragmentActivity activity = openChapters(101);
        await(new Condition() {
            public boolean holds() {
                // The null check comes first because the list fragment may not have a view yet.
                // retry would then fail.
                return list(activity) != null && retry(activity).isShown();
            }
        });
        // The list is hidden while the Retry message shows.
        assertFalse(list(activity).isShown());
        server = ApiStubServer.start(0);
        retry(activity).performClick();
        awaitRows(activity, 20);
        assertTrue(list(activity).isShown());
    }

    static FragmentActivity openChapters(int mangaId) {
        Intent intent = new Intent(app(), MangaDetailsActivity.class)
                .putExtra(MangaDetailsActivity.EXTRA_DETAILS_ID, mangaId);
        FragmentActivity activity = Robolectric.buildActivity(MangaDetailsActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.details_content_pager)).setCurrentItem(1);
        return activity;
    }

    static void awaitRows(final FragmentActivity activity, final int count) {
        await(new Condition() {
            public boolean holds() {
                // rows is null until the list exists and has an adapter. The count leaves out the
                // loading footer.
                return rows(activity) != null && rows(activity).getCount() == count;
            }
        });
    }

    static Chapter row(FragmentActivity activity, int position) {
        // Positions index the unwrapped chapter adapter, so a footer never counts as a row.
        return (Chapter) rows(activity).getItem(position);
    }

    /** The chapter adapter of the list on screen, without the loading footer. */
    private static ListAdapter rows(FragmentActivity activity) {
        ListView list = list(activity);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        // A ListView with a footer wraps its adapter in a HeaderViewListAdapter. Unwrapping it
        // gives the chapter adapter alone.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View retry(FragmentActivity activity) {
        // The Retry button is a sibling of the list inside the list's parent view.
        return ((View) list(activity).getParent()).findViewById(R.id.action_retry);
    }

    static ListView list(FragmentActivity activity) {
        Fragment manga = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The chapters page is found by type among the card's child fragments, not by position.
        for (Fragment wrapper : manga.getChildFragmentManager().getFragments()) {
            if (wrapper instanceof ChaptersWrapperFragment) {
                Fragment list = wrapper.getChildFragmentManager().findFragmentById(R.id.fragment_container);
                // Null while the list fragment or its view is not yet created, which lets callers
                // poll safely.
                return list == null || list.getView() == null ? null : (ListView) list.getView().findViewById(R.id.content);
            }
        }
        return null;
    }
}
