/*
 * Robolectric tests of the chapter download queue: queueing from a chapter row, running
 * MangaChapterLoaderService, pausing and resuming, removing, unqueueing from the row, and
 * restarting the service after boot. queue drives ChaptersTest's helpers to tap a row's save
 * button, then waits for the app's database manager to hold the chapter. The shadow application
 * only records service starts. awaitService takes the recorded start intent, and load builds the
 * IntentService from it and runs it by hand. pageFile maps a chapter page to the file the image
 * manager stores under the app's files directory.
 */
package club.zallalix.android;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.image.ImageManager;
import club.zallalix.android.io.model.database.QueueChapter;
import club.zallalix.android.system.receiver.BootCompleteReceiver;
import club.zallalix.android.system.service.MangaChapterLoaderService;
import club.zallalix.android.ui.activity.NavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download queue, from the save button of a chapter row (manga 101) to the saved files.
 */
public class DownloadsTest extends AppTestCase {

    /** Save queues the chapter and starts the loader, which saves every page and moves it to the saved list. */
    @Test
    public void saveQueuesAndLoaderSavesPages() {
        queue(0);
        // Queueing alone gives the LOAD status, before any loader runs.
        assertEquals(QueueChapter.Status.LOAD, app().getDatabaseManager().getChapterQueue(1125).getStatus());
        // load consumes the service start that queueing requested.
        load();
        await(new Condition() {
            public boolean holds() {
                return app().getDatabaseManager().isSavedChapterContain(1125);
            }
        });
        // The chapter has four pages, each saved as its own file.
        for (int page = 1; page <= 4; page++) {
            assertTrue("page " + page, pageFile(1125, page).exists());
        }
    }

    /** Pause and resume one queued chapter (its row control) and all of them (the menu); resuming starts the loader. */
    @Test
    public void pauseAndResumeOneAndAll() {
        queue(0);
        // Rows 0 and 1 of the chapter list are chapters 1125 and 1124.
        queue(1);
        FragmentActivity activity = openScreen(R.id.queue);
        awaitQueueRows(activity, 2);
        // Queueing already requested service starts. Clearing them lets awaitService see only the
        // start that a resume causes.
        shadowOf(app()).clearStartedServices();

        row(activity, 0).findViewById(R.id.action_download_control).performClick();
        // The queue lists 1124 first, so row 0 pauses only that chapter.
        awaitStatus(activity, 1124, QueueChapter.Status.PAUSE, "Приостановлено");
        // Row 1, chapter 1125, keeps loading.
        assertEquals("Идет загрузка", status(activity, 1));
        row(activity, 0).findViewById(R.id.action_download_control).performClick();
        awaitStatus(activity, 1124, QueueChapter.Status.LOAD, "Идет загрузка");
        // Resuming one chapter asks Android to start the loader again.
        awaitService();

        shadowOf(activity).clickMenuItem(R.id.action_pause);
        awaitStatus(activity, 1124, QueueChapter.Status.PAUSE, "Приостановлено");
        // The menu's pause acts on every queued chapter.
        awaitStatus(activity, 1125, QueueChapter.Status.PAUSE, "Приостановлено");
        shadowOf(activity).clickMenuItem(R.id.action_start);
        awaitStatus(activity, 1124, QueueChapter.Status.LOAD, "Идет загрузка");
        awaitStatus(activity, 1125, QueueChapter.Status.LOAD, "Идет загрузка");
        // Resuming all also starts the loader.
        awaitService();
    }

    /** Removing a queued chapter drops its row, its queue entry and the pages loaded so far. */
    @Test
    public void removeDropsChapterAndImages() throws IOException {
        queue(0);
        FragmentActivity activity = openScreen(R.id.queue);
        awaitQueueRows(activity, 1);
        final File loaded = pageFile(1125, 1);
        assertTrue(loaded.createNewFile()); // a page the loader saved before

        row(activity, 0).findViewById(R.id.action_remove_chapter).performClick();
        final View empty = activity.findViewById(R.id.drawer_content_container).findViewById(R.id.empty);
        await(new Condition() {
            public boolean holds() {
                // All three must hold at once: the page file is deleted, the queue entry is gone,
                // and the empty view is shown.
                return !loaded.exists() && !app().getDatabaseManager().isChapterQueueContain(1125) && empty.isShown();
            }
        });
        // Even after the empty view shows, the adapter must hold no rows.
        assertEquals(0, queueList(activity).getAdapter().getCount());
    }

    /** A queued chapter's row, shown again, counts as saved, and its button takes it out of the queue. */
    @Test
    public void rowButtonUnqueuesChapter() {
        queue(0);
        // A new chapters screen reads the queue, so a queued chapter shows as saved on its row.
        FragmentActivity chapters = ChaptersTest.openChapters(101);
        ChaptersTest.awaitRows(chapters, 20);
        assertTrue(ChaptersTest.row(chapters, 0).isSaved());
        // Tapping the same save button a second time takes the chapter out of the queue.
        ChaptersTest.list(chapters).getChildAt(0).findViewById(R.id.action_saved).performClick();
        await(new Condition() {
            public boolean holds() {
                return !app().getDatabaseManager().isChapterQueueContain(1125);
            }
        });
    }

    /** BOOT_COMPLETED starts the loader service again. */
    @Test
    public void bootStartsLoader() {
        // The receiver is called directly with the boot action instead of receiving a broadcast.
        new BootCompleteReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The start is only recorded, so the service does not run here.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MangaChapterLoaderService.class.getName(), service.getComponent().getClassName());
    }

    /** Taps the save button of a row of the manga's chapters list (newest first) and waits until it is queued. */
    static void queue(int mangaId, int rows, int position) {
        // Each call opens a new card. rows must equal the number of rows the first page shows, or
        // the wait never ends.
        FragmentActivity chapters = ChaptersTest.openChapters(mangaId);
        ChaptersTest.awaitRows(chapters, rows);
        // The id is read before the click so the wait can check the queue for it.
        final int id = ChaptersTest.row(chapters, position).getId();
        // getChildAt(position) works because the new list sits at its top, where child index and
        // position agree.
        ChaptersTest.list(chapters).getChildAt(position).findViewById(R.id.action_saved).performClick();
        await(new Condition() {
            public boolean holds() {
                return app().getDatabaseManager().isChapterQueueContain(id);
            }
        });
    }

    private static void queue(int position) {
        // Manga 101 shows 20 rows on its first page. Position 0 is chapter 1125.
        queue(101, 20, position);
    }

    /** Runs the loader service Android was asked to start, until the queue is empty. */
    static void load() {
        IntentServiceController<MangaChapterLoaderService> loader =
                Robolectric.buildIntentService(MangaChapterLoaderService.class, awaitService()).create();
        // handleIntent delivers that intent to the service once.
        loader.handleIntent();
        await(new Condition() {
            public boolean holds() {
                // The loader can finish on other threads, so the test waits for the queue to empty
                // instead of trusting handleIntent's return.
                return app().getDatabaseManager().getChaptersQueue().isEmpty();
            }
        });
        // The service is destroyed only after its work is done.
        loader.destroy();
    }

    private static Intent awaitService() {
        await(new Condition() {
            public boolean holds() {
                // peek leaves the start recorded until the condition holds.
                return shadowOf(app()).peekNextStartedService() != null;
            }
        });
        // get consumes the start, so the next awaitService waits for a new one.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(MangaChapterLoaderService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    static File pageFile(int chapterId, int page) {
        ImageManager images = (ImageManager) app().getContentManager(ContentManagers.IMAGE_MANAGER);
        // Page images use this URL pattern. For example, chapter 1125 page 1 is page-1125-1.png.
        String url = "http://img.manga.example/images/page-" + chapterId + "-" + page + ".png";
        // The file name comes from the image manager itself, so the test looks at the same path
        // the loader writes.
        return new File(app().getFilesDir(), images.urlToFileName(url));
    }

    /** Starts NavigationActivity and picks the drawer item. */
    static FragmentActivity openScreen(int item) {
        FragmentActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Idling commits the fragment of the chosen drawer item.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView queueList(FragmentActivity activity) {
        // The queue screen's list has the content id inside the drawer content container.
        return (ListView) activity.findViewById(R.id.drawer_content_container).findViewById(R.id.content);
    }

    private static View row(FragmentActivity activity, int position) {
        // Child index equals position only while every queue row is on screen, as with one or two
        // rows.
        return queueList(activity).getChildAt(position);
    }

    private static String status(FragmentActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.chapter_load_status)).getText().toString();
    }

    private static void awaitQueueRows(final FragmentActivity activity, final int count) {
        await(new Condition() {
            public boolean holds() {
                ListView list = queueList(activity);
                // Both counts are checked so the rows are laid out as children before row() reads
                // them.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count
                        && list.getChildCount() == count;
            }
        });
    }

    /** Waits for the status in the database and on the chapter's row (rows run 1124, 1125). */
    private static void awaitStatus(final FragmentActivity activity, final int id, final QueueChapter.Status status, final String text) {
        await(new Condition() {
            public boolean holds() {
                return app().getDatabaseManager().getChapterQueue(id).getStatus() == status
                        && text.equals(status(activity, id - 1124));
            }
        });
    }
}
