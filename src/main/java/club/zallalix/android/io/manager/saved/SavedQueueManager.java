/*
 * Holds the chapter download queue as a ConcurrentHashMap of QueueChapter keyed by chapter id,
 * loaded from the database when constructed. Two single-thread executors divide the work.
 * cacheExecutor applies each change to the map in call order and broadcasts
 * BROADCAST_SAVED_QUEUE_MANAGER, then passes the matching database write to executor, which runs
 * the writes in that same order. Queuing a chapter, or setting a status to LOAD, starts
 * MangaChapterLoaderService. The callback form of getQueueList returns every entry; the
 * no-argument form skips paused ones. Both sort by manga name and then by chapter number.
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
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.io.manager.database.DBManager;
import club.zallalix.android.io.manager.http.HttpManager;
import club.zallalix.android.io.manager.http.query.ChapterQuery;
import club.zallalix.android.io.manager.http.query.MangaQuery;
import club.zallalix.android.io.manager.image.ImageManager;
import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.io.model.Page;
import club.zallalix.android.io.model.database.QueueChapter;
import club.zallalix.android.io.model.database.SavedChapter;
import club.zallalix.android.system.service.MangaChapterLoaderService;
import club.zallalix.android.util.MGToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SavedQueueManager extends ContentManager {
    public static final String BROADCAST_SAVED_QUEUE_MANAGER = "club.zallalix.android.io.manager.saved.SavedQueueManager.broadcast";

    /**
     * Serializes every map change, including put, which makes blocking ApiManager requests on this
     * thread; one slow request delays all later queue changes.
     */
    private final Executor cacheExecutor = Executors.newSingleThreadExecutor();
    /**
     * Database writes run on their own thread, so a slow write does not hold up map updates or
     * broadcasts.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<Integer, QueueChapter> cache;
    private final ZallaLix app;

    public SavedQueueManager(ZallaLix app) {
        this.app = app;
        cache = new ConcurrentHashMap<>();
        List<QueueChapter> chaptersQueue = this.app.getDatabaseManager().getChaptersQueue();
        for(QueueChapter queueChapter : chaptersQueue) {
            cache.put(queueChapter.getId(), queueChapter);
        }
    }

    /**
     * Returns every chapter, paused ones included. On an empty queue the failure is reported at
     * once, without a task on cacheExecutor.
     */
    public void getQueueList(final Callback<List<QueueChapter>> callback) {
        // isEmpty is read on the caller's thread before pending cacheExecutor tasks have run, so a
        // put that is still queued is not seen yet.
        if(cache.isEmpty()) {
            failure(callback, Failure.NOTHING_FOUND);
        } else {
            cacheExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    List<QueueChapter> result = new ArrayList<>();
                    for(QueueChapter queueChapter : cache.values()) {
                        result.add(queueChapter);
                    }
                    success(callback, sort(result));
                }
            });
        }

    }

    /**
     * Runs on the caller's thread with no executor. It returns null when the map is empty, but an
     * empty list when every entry is paused: three PAUSE entries give [], and no entries give
     * null.
     */
    public List<QueueChapter> getQueueList() {
        List<QueueChapter> result = null;
        if(!cache.isEmpty()) {
            result = new ArrayList<>();
            for(QueueChapter queueChapter : cache.values()) {
                if (queueChapter.getStatus() != QueueChapter.Status.PAUSE) {
                    result.add(queueChapter);
                }
            }
            sort(result);
        }
        return result;
    }

    public void put(final Chapter chapter) {
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Chapter c;
                List<Page> pages = chapter.getPages();
                // A chapter without pages is fetched again by id on this thread. If that fetch
                // gives null, nothing is queued and nothing is broadcast.
                if(pages == null || pages.isEmpty()) {
                    c = getChapter(chapter.getId());
                    if(c == null) {
                        return;
                    }
                } else {
                    c = chapter;
                }
                // The manga is fetched for its first name, which sort() and the saved list use as
                // their primary key.
                Manga manga = getManga(c.getMangaId());
                final QueueChapter queueChapter = new QueueChapter(c);
                queueChapter.setFirstMangaName(manga.getFirstName());
                queueChapter.setStatus(QueueChapter.Status.LOAD);
                // An existing entry with the same id is replaced by this new object in LOAD
                // status.
                cache.put(c.getId(), queueChapter);
                app.sendBroadcast(new Intent(BROADCAST_SAVED_QUEUE_MANAGER));
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DBManager dbManager = app.getDatabaseManager();
                        try {
                            dbManager.saveChapterQueue(queueChapter);
                            // The service is started only after the row is stored. On
                            // SQLiteFullException the entry stays in the map, but this call does
                            // not start the service.
                            app.startService(new Intent(app, MangaChapterLoaderService.class));
                        } catch (SQLiteFullException ignore) {
                            MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    public QueueChapter.Status getStatus(int id) {
        QueueChapter queueChapter = cache.get(id);
        // An id that is not queued reports PAUSE, so callers cannot tell it apart from a paused
        // chapter.
        return queueChapter == null ? QueueChapter.Status.PAUSE : queueChapter.getStatus();
    }


    public void setStatus(final int id, final QueueChapter.Status status) {
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                QueueChapter queueChapter = cache.get(id);
                if (queueChapter != null) {
                    // The status is changed on the shared object, so threads reading the map see
                    // it even before the database write.
                    queueChapter.setStatus(status);
                    app.sendBroadcast(new Intent(BROADCAST_SAVED_QUEUE_MANAGER));
                    if(status == QueueChapter.Status.LOAD) {
                        // The service is started on every switch to LOAD, even if the entry
                        // already had that status.
                        app.startService(new Intent(app, MangaChapterLoaderService.class));
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBManager dbManager = app.getDatabaseManager();
                            try {
                                // Only this id's row is updated.
                                dbManager.updateChapterQueueStatus(id, status);
                            } catch (SQLiteFullException ignore) {
                                MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets every entry to one status. The changed flag skips the broadcast, the service start and
     * the writes when nothing differs: with three LOAD entries, setStatus(LOAD) does nothing
     * visible.
     */
    public void setStatus(final QueueChapter.Status status) {
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                for(QueueChapter queueChapter : cache.values()) {
                    if (queueChapter.getStatus() != status) {
                        queueChapter.setStatus(status);
                        changed = true;
                    }
                }
                if(changed) {
                    app.sendBroadcast(new Intent(BROADCAST_SAVED_QUEUE_MANAGER));
                    if(status == QueueChapter.Status.LOAD) {
                        app.startService(new Intent(app, MangaChapterLoaderService.class));
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBManager dbManager = app.getDatabaseManager();
                            // Writes the status of every entry, not only the changed ones. It
                            // reads the map when this task runs, so it stores whatever statuses
                            // are current then.
                            for(QueueChapter queueChapter : cache.values()) {
                                try {
                                    dbManager.updateChapterQueueStatus(queueChapter.getId(), queueChapter.getStatus());
                                } catch (SQLiteFullException ignore) {
                                    MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public void setCurrentLoadPage(final int id, final int page) {
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final QueueChapter queueChapter = cache.get(id);
                if (queueChapter != null) {
                    // Each page reported causes a broadcast and a database write, so progress is
                    // stored page by page.
                    queueChapter.setCurrentLoadPage(page);
                    app.sendBroadcast(new Intent(BROADCAST_SAVED_QUEUE_MANAGER));
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBManager dbManager = app.getDatabaseManager();
                            try {
                                dbManager.updateChapterCurrentLoadPage(id, page);
                            } catch (SQLiteFullException ignore) {
                                MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    public void complete(final int id) {
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Removes the entry and broadcasts even when the id is absent. Unlike remove, it
                // leaves the page images in place.
                cache.remove(id);
                app.sendBroadcast(new Intent(BROADCAST_SAVED_QUEUE_MANAGER));
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DBManager dbManager = app.getDatabaseManager();
                        dbManager.completeChapterQueue(id);
                    }
                });
            }
        });
    }

    public void remove(final int id) {
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The entry is captured first, so its pages can still be read for image deletion
                // after it leaves the map.
                final QueueChapter queueChapter = cache.get(id);
                if (queueChapter != null) {
                    cache.remove(id);
                    app.sendBroadcast(new Intent(BROADCAST_SAVED_QUEUE_MANAGER));
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DBManager dbManager = app.getDatabaseManager();
                            dbManager.removeChapterQueue(id);
                            ImageManager imageManager = (ImageManager) app.getContentManager(ContentManagers.IMAGE_MANAGER);
                            for (Page page : queueChapter.getPages()) {
                                imageManager.deleteImage(page.getImage());
                            }
                        }
                    });
                }
            }
        });
    }

    public boolean isContainQueue(int id){
        // Reads the map directly, without waiting for pending cacheExecutor tasks.
        return cache.containsKey(id);
    }

    //Private
    private Manga getManga(int mangaId) {
        // Blocking request made on the current thread through ApiManager.
        MangaQuery query = new MangaQuery.Builder(mangaId, HttpManager.BASE_URL).build();
        ApiManager apiManager = (ApiManager) app.getContentManager(ContentManagers.API_MANAGER);
        return apiManager.getMangaCurrentThread(query, null);
    }

    private Chapter getChapter(int id) {
        ChapterQuery chapterQuery = new ChapterQuery.Builder(id, HttpManager.BASE_URL).build();
        ApiManager apiManager = (ApiManager) app.getContentManager(ContentManagers.API_MANAGER);
        return apiManager.getChapterCurrentThread(chapterQuery, null);
    }

    private List<QueueChapter> sort(List<QueueChapter> savedChapters) {
        // A Comparator typed on SavedChapter is accepted because Collections.sort takes
        // Comparator<? super T>, and QueueChapter is a SavedChapter. The list is sorted in place,
        // so getQueueList() may ignore the returned value.
        Collections.sort(savedChapters, new Comparator<SavedChapter>() {
            @Override
            public int compare(SavedChapter lhs, SavedChapter rhs) {
                int result;
                if (lhs.getFirstMangaName().equals(rhs.getFirstMangaName())) {
                    result = Float.valueOf(lhs.getChapterNumber()).compareTo(Float.valueOf(rhs.getChapterNumber()));
                } else {
                    result = lhs.getFirstMangaName().compareTo(rhs.getFirstMangaName());
                }
                return result;
            }
        });
        return savedChapters;
    }
}
