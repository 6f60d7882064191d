/*
 * Downloads the page images of queued chapters, one chapter at a time, on the IntentService worker
 * thread, then records each finished chapter as a SavedChapter. onCreate fetches the queue, saved
 * and image managers from the application, and onHandleIntent keeps taking the head of the queue
 * until the queue is empty or five failures in a row occur. Per-page progress and chapter status
 * go through the queue manager, so a status change stops a download. On destroy, image files that
 * no stored page refers to are deleted from the files directory.
 */
package club.zallalix.android.system.service;

import android.app.IntentService;
import android.content.Intent;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.image.ImageManager;
import club.zallalix.android.io.manager.saved.SavedManager;
import club.zallalix.android.io.manager.saved.SavedQueueManager;
import club.zallalix.android.io.model.Page;
import club.zallalix.android.io.model.database.QueueChapter;
import club.zallalix.android.io.model.database.SavedChapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Service to download chapters content
 * Can run after receive reboot signal from OS
 */
public class MangaChapterLoaderService extends IntentService {

    private SavedManager savedManager;

    private SavedQueueManager savedQueueManager;

    private ImageManager imageManager;

    /**
     * Counts image saves that failed in a row. Any successful save resets it to 0, and the loop in
     * onHandleIntent stops when it reaches 5.
     */
    private int tries;

    public MangaChapterLoaderService() {
        super("MangaChapterLoaderService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The managers are fetched once here, before onHandleIntent or onDestroy uses them.
        ZallaLix app = (ZallaLix) getApplicationContext();
        savedQueueManager = (SavedQueueManager) app.getContentManager(ContentManagers.SAVED_QUEUE_MANAGER);
        savedManager = (SavedManager) app.getContentManager(ContentManagers.SAVED_MANAGER);
        imageManager = (ImageManager) app.getContentManager(ContentManagers.IMAGE_MANAGER);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZallaLix app = (ZallaLix) getApplicationContext();
        // Maps each stored page's image URL to a file name, giving the names of files to keep.
        List<Page> pages = app.getDatabaseManager().getPagesList();
        List<String> list = new ArrayList<>();

        for (Page page : pages) {
            String filename = imageManager.urlToFileName(page.getImage());
            list.add(filename);
        }

        File dir = app.getFilesDir();
        // Only names ending with ImageManager.EXTENSION are collected, so other files in the
        // directory are never deleted.
        String[] names = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(ImageManager.EXTENSION);
            }
        });

        // Each image file whose name is not among the kept names is removed. list.contains scans
        // linearly, so the cost grows with pages times files.
        for (String name : names) {
            if (!list.contains(name))
                app.deleteFile(name);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Each pass re-reads the queue and works on its first entry. A null or empty queue, or a
        // null head, ends the handling.
        while (tries != 5) {

            //Get chapter from queue
            List<QueueChapter> queue = savedQueueManager.getQueueList();
            if (queue == null || queue.isEmpty())
                return;

            QueueChapter chapter = queue.get(0);
            if (chapter == null)
                return;

            downloadChapter(chapter);

        }

    }

    private void downloadChapter(QueueChapter chapter) {

        //Pages to load
        List<Page> pages = chapter.getPages();

        // Starts from the stored load index. Because the index saved after a success is i itself,
        // a restart at stored index 3 fetches page 3 again and then continues.
        for (int i = chapter.getCurrentLoadPage(); i < pages.size(); i++) {

            Page page = pages.get(i);
            if (imageManager.saveImage(page.getImage())) {
                // A success clears the failure count, so only failures in a row count toward the
                // limit of five.
                tries = 0;
                //Update current page
                savedQueueManager.setCurrentLoadPage(chapter.getId(), i);

                //Check status for this chapter, maybe it has deleted
                QueueChapter.Status status = savedQueueManager.getStatus(chapter.getId());
                // The status is re-read after every saved page. Any value other than LOAD stops
                // this chapter without completing or saving it.
                if (status != QueueChapter.Status.LOAD)
                    return;
            }
            else {
                // On failure, waits 5 seconds, counts the failure and returns, so the next pass
                // retries from the stored load page.
                sleep(5000);
                tries++;
                return;
            }

        }

        // Reached when the loop runs out of pages, including when the start index is already at or
        // past the end.
        savedQueueManager.complete(chapter.getId());

        //Now chapter has loaded, add SavedChapter to database
        SavedChapter savedChapter = new SavedChapter(chapter);
        // The copy constructor does not carry the manga name, so it is set before saving.
        savedChapter.setFirstMangaName(chapter.getFirstMangaName());
        savedManager.saveChapter(savedChapter);

    }

    private void sleep(int time) {
        try {
            // An interruption is only logged; the wait ends early and the caller continues.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
