/*
 * Holds the saved chapters in a ConcurrentHashMap keyed by chapter id, loaded from the database
 * when constructed. Every change is copied to the database on one background thread. saveChapter
 * and removeChapter update the map and broadcast BROADCAST_SAVED_MANAGER at once on the caller's
 * thread, so readers see a change before the database holds it. The single thread runs database
 * writes and list builds one at a time in submission order. getSavedList adds each chapter's
 * current reading page from PagesManager before sorting. removeChapter also deletes the chapter's
 * page images through ImageManager.
 */
package club.zallalix.android.io.manager.saved;

import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManager;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.api.PagesManager;
import club.zallalix.android.io.manager.database.DBManager;
import club.zallalix.android.io.manager.image.ImageManager;
import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.Page;
import club.zallalix.android.io.model.database.SavedChapter;
import club.zallalix.android.util.MGToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SavedManager extends ContentManager {
    public static final String BROADCAST_SAVED_MANAGER = "club.zallalix.android.io.manager.saved.SavedManager.broadcast";

    /**
     * Only one thread, so a removal queued after a save of the same id runs after it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<Integer, SavedChapter> cache;
    private final ZallaLix app;

    public SavedManager(ZallaLix app) {
        this.app = app;
        cache = new ConcurrentHashMap<>();
        // The database is read synchronously on the thread that builds the manager.
        List<SavedChapter> savedChapters = this.app.getDatabaseManager().getSavedList();
        for(SavedChapter savedChapter : savedChapters) {
            cache.put(savedChapter.getId(), savedChapter);
        }
    }

    public void getSavedList(final Callback<List<SavedChapter>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An empty map is reported as NOTHING_FOUND, not as an empty list.
                if(cache.isEmpty()) {
                    failure(callback, Failure.NOTHING_FOUND);
                } else {
                    PagesManager manager = (PagesManager) app.getContentManager(ContentManagers.PAGES_MANAGER);
                    List<SavedChapter> result = new ArrayList<>();
                    for(SavedChapter savedChapter : cache.values()) {
                        int currentPage = manager.getCurrentPage(savedChapter.getId());
                        // The reading page is written into the cached object itself, so getChapter
                        // callers also see it afterwards.
                        savedChapter.setCurrentPage(currentPage);
                        result.add(savedChapter);
                    }
                    // Sort by manga name, then by chapter number
                    Collections.sort(result, new Comparator<SavedChapter>() {
                        @Override
                        public int compare(SavedChapter lhs, SavedChapter rhs) {
                            int result;
                            if(lhs.getFirstMangaName().equals(rhs.getFirstMangaName())) {
                                // Chapter numbers compare as floats, so within one manga 9.5 sorts
                                // before 10. Names use String.compareTo, which is case-sensitive
                                // ("Zeta" comes before "alpha").
                                result = Float.valueOf(lhs.getChapterNumber()).compareTo(Float.valueOf(rhs.getChapterNumber()));
                            } else {
                                result = lhs.getFirstMangaName().compareTo(rhs.getFirstMangaName());
                            }
                            return result;
                        }
                    });
                    success(callback, result);
                }
            }
        });
    }

    public void removeChapter(final int id) {
        // The chapter is captured before removal, so the background task still has its pages after
        // the map drops it.
        final Chapter chapter = cache.get(id);
        if (chapter != null) {
            cache.remove(id);
            // The broadcast goes out before the database row and the images are deleted.
            app.sendBroadcast(new Intent(BROADCAST_SAVED_MANAGER));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DBManager dbManager = app.getDatabaseManager();
                    dbManager.removeSavedChapter(id);
                    ImageManager imageManager = (ImageManager) app.getContentManager(ContentManagers.IMAGE_MANAGER);
                    for (Page page : chapter.getPages()) {
                        // Each page's image URL maps to its ".saved.bitmap" file through
                        // ImageManager.urlToFileName.
                        imageManager.deleteImage(page.getImage());
                    }
                }
            });
        }
    }

    public void saveChapter(final SavedChapter chapter) {
        // An existing entry with the same id is replaced.
        cache.put(chapter.getId(), chapter);
        app.sendBroadcast(new Intent(BROADCAST_SAVED_MANAGER));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DBManager dbManager = app.getDatabaseManager();
                try {
                    dbManager.saveSavedChapter(chapter);
                } catch (SQLiteFullException ignore) {
                    MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public Chapter getChapter(int id) {
        // Returns null for an id that is not saved.
        return cache.get(id);
    }

    public boolean isSavedChapter(int id) {
        return cache.containsKey(id);
    }
}
