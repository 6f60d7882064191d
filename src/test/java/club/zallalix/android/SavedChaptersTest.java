/*
 * Tests of the saved chapters screen, filled through DownloadsTest's queue and load helpers and
 * opened from the drawer's download item. The first test checks how saved chapters are grouped and
 * which chapter a row opens, and that the chapter reads with the server stopped. The second checks
 * that removing a chapter deletes its page files and database rows and empties the screen, and
 * that a new save brings the list back.
 */
package club.zallalix.android;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import club.zallalix.android.ui.activity.GalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The saved chapters screen (drawer item download), filled through the download queue.
 */
public class SavedChaptersTest extends AppTestCase {

    /** Saved chapters are grouped by manga, and one opens and reads with no connection. */
    @Test
    public void groupedByMangaAndReadOffline() {
        // Three queue calls, then a load. The assertions below show they leave chapters 1124 and
        // 1125 of manga 101 and chapter 1202 of a second manga saved.
        DownloadsTest.queue(101, 20, 0);
        DownloadsTest.queue(101, 20, 1);
        DownloadsTest.queue(102, 2, 0);
        DownloadsTest.load();
        FragmentActivity activity = DownloadsTest.openScreen(R.id.download);
        ExpandableListView list = awaitGroups(activity, 2);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Group 0 holds only 1202. Group 1 holds 1124 then 1125 and shows manga 101's name with a
        // count of 2.
        assertEquals(1, groups.getChildrenCount(0));
        assertEquals(1202, groups.getChildId(0, 0));
        assertEquals(2, groups.getChildrenCount(1));
        assertEquals(1124, groups.getChildId(1, 0));
        assertEquals(1125, groups.getChildId(1, 1));
        // The group view is built straight from the adapter, with no view to reuse, so its texts
        // can be read.
        View group = groups.getGroupView(1, false, null, list);
        assertEquals("Хроники северного ветра", text(group, R.id.manga_name));
        assertEquals("Сохранено глав: 2", text(group, R.id.chapter_count));

        list.expandGroup(1);
        // Flat positions with only group 1 expanded: 0 is group 0, 1 is group 1, 2 is 1124, 3 is
        // 1125. So this click must open 1125.
        list.performItemClick(null, 3, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1125, started.getIntExtra(GalleryActivity.EXTRA_ID, -1));

        // With the server stopped, the reader can only show pages from what was saved. The wait
        // needs a page image on screen, and Retry must stay hidden.
        server.stop();
        final FragmentActivity reader = Robolectric.buildActivity(GalleryActivity.class, started).setup().get();
        await(new Condition() {
            public boolean holds() {
                View pages = reader.findViewById(R.id.widget_view_pager);
                View image = pages.findViewById(R.id.content);
                return pages.isShown() && image != null && image.isShown();
            }
        });
        assertFalse(reader.findViewById(R.id.action_retry).isShown());
    }

    /** Removing a saved chapter deletes it and its page images; a chapter saved then shows again. */
    @Test
    public void removeDeletesImages() {
        DownloadsTest.queue(101, 20, 0);
        DownloadsTest.load();
        final FragmentActivity activity = DownloadsTest.openScreen(R.id.download);
        ExpandableListView list = awaitGroups(activity, 1);
        // Expanding and idling lays out the child rows. Row 0 is the group and row 1 is its only
        // chapter, 1125.
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(1).findViewById(R.id.action_remove_chapter).performClick();
        // Removal finishes only when pages 1 and 4 of 1125 are gone from disk, the chapter is no
        // longer saved, and the screen shows its empty view.
        await(new Condition() {
            public boolean holds() {
                return !DownloadsTest.pageFile(1125, 1).exists() && !DownloadsTest.pageFile(1125, 4).exists()
                        && !app().getDatabaseManager().isSavedChapterContain(1125)
                        && activity.findViewById(R.id.drawer_content_container).findViewById(R.id.empty).isShown();
            }
        });
        assertTrue(app().getDatabaseManager().getChapterPagesList(1125).isEmpty());

        // Saving again must make the list show once more.
        DownloadsTest.queue(101, 20, 1);
        DownloadsTest.load();
        awaitShown(list);
    }

    /**
     * Finds the list inside the drawer container and waits until it is shown with exactly `count`
     * groups.
     */
    private static ExpandableListView awaitGroups(FragmentActivity activity, final int count) {
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.drawer_content_container).findViewById(R.id.content);
        await(new Condition() {
            public boolean holds() {
                return list.isShown() && list.getExpandableListAdapter().getGroupCount() == count;
            }
        });
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
