package club.zallalix.android.io.manager.api;

import android.net.Uri;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManager;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.http.HttpManager;
import club.zallalix.android.io.manager.http.MangaHttpLoader;
import club.zallalix.android.io.manager.http.query.ChapterQuery;
import club.zallalix.android.io.manager.http.query.ChaptersListQuery;
import club.zallalix.android.io.manager.http.query.GenresListQuery;
import club.zallalix.android.io.manager.http.query.MangaQuery;
import club.zallalix.android.io.manager.http.query.MangaSearchQuery;
import club.zallalix.android.io.manager.saved.SavedManager;
import club.zallalix.android.io.manager.saved.SavedQueueManager;
import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.ListMeta;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.io.model.Meta;
import club.zallalix.android.io.model.Nameid;
import club.zallalix.android.io.model.gson.GsonChapter;
import club.zallalix.android.io.model.gson.GsonChaptersList;
import club.zallalix.android.io.model.gson.GsonGenresList;
import club.zallalix.android.io.model.gson.GsonManga;
import club.zallalix.android.io.model.gson.GsonMangaList;
import club.zallalix.android.io.model.gson.GsonWrapper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Requests to the API server, run on a background pool. Results are completed with local state:
 * favorite flag, last read chapter, saved flag, current page. Any IOException is reported as
 * LOST_CONNECTION, and null content or an empty list as NOTHING_FOUND.
 */
public class ApiManager extends ContentManager {
    private static final String TOKEN = "5f0c2a9e7b4d41c8a6e3d1b09f7c2e48";
    private static final int THREAD_POOL = 2;

    private final Executor executor = Executors.newFixedThreadPool(THREAD_POOL);
    private final ZallaLix app;

    public ApiManager(ZallaLix app) {
        this.app = app;
    }

    public void search(final MangaSearchQuery query, final Callback<List<Manga>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Manga> result = requestList(query.getUrl(TOKEN), GsonMangaList.class, callback);
                if (result != null) {
                    success(callback, result);
                }
            }
        });
    }

    public void getManga(final MangaQuery query, final Callback<Manga> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getMangaCurrentThread(query, callback);
            }
        });
    }

    /**
     * Runs the request on the calling thread and returns the manga, or null on failure. callback
     * may be null; when it is not, it gets the result too.
     */
    public Manga getMangaCurrentThread(MangaQuery query, Callback<Manga> callback) {
        Manga manga;
        try {
            GsonManga gson = MangaHttpLoader.request(query.getUrl(TOKEN), GsonManga.class);
            manga = gson.getContent();
        } catch (IOException e) {
            if (callback != null) {
                failure(callback, Failure.LOST_CONNECTION);
            }
            return null;
        }

        if (manga == null) {
            if (callback != null) {
                failure(callback, Failure.NOTHING_FOUND);
            }
            return null;
        }

        manga.setFavorite(getFavoritesManager().isFavorite(query.getId()));
        // The chapter last opened in the reader replaces the server's value, so the continue
        // button opens it. 0 means none was opened.
        int chapterId = getCurrentChapterManager().getCurrentChapterId(query.getId());
        if (chapterId != 0) {
            manga.setLastChapterId(chapterId);
        }

        if (callback != null) {
            success(callback, manga);
        }
        return manga;
    }

    public void getChapterList(final ChaptersListQuery query, final Callback<List<Chapter>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Chapter> result = requestList(query.getUrl(TOKEN), GsonChaptersList.class, callback);
                if (result != null) {
                    SavedManager savedManager = getSavedManager();
                    SavedQueueManager savedQueueManager = getSavedQueueManager();
                    PagesManager pagesManager = getPagesManager();
                    for (Chapter chapter : result) {
                        // A chapter still in the download queue counts as saved, so its button
                        // offers removal.
                        int id = chapter.getId();
                        chapter.setSaved(savedManager.isSavedChapter(id) || savedQueueManager.isContainQueue(id));
                        chapter.setCurrentPage(pagesManager.getCurrentPage(id));
                    }
                    success(callback, result);
                }
            }
        });
    }

    public void getChapter(final ChapterQuery query, final Callback<Chapter> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getChapterCurrentThread(query, callback);
            }
        });
    }

    /**
     * A saved chapter is taken from SavedManager with its stored pages, so it reads offline; any
     * other is requested. Runs on the calling thread and returns the chapter, or null on failure.
     * callback may be null; when it is not, it gets the result too.
     */
    public Chapter getChapterCurrentThread(ChapterQuery query, Callback<Chapter> callback) {
        Chapter chapter = getSavedManager().getChapter(query.getId());

        if (chapter == null) {
            try {
                GsonChapter gson = MangaHttpLoader.request(query.getUrl(TOKEN), GsonChapter.class);
                chapter = gson.getContent();
            } catch (IOException e) {
                if (callback != null) {
                    failure(callback, Failure.LOST_CONNECTION);
                }
                return null;
            }
        }

        if (chapter == null) {
            if (callback != null) {
                failure(callback, Failure.NOTHING_FOUND);
            }
            return null;
        }

        // The page is kept under the id the chapter was asked by, the id GalleryFragment saves it
        // under.
        chapter.setCurrentPage(getPagesManager().getCurrentPage(query.getId()));

        if (callback != null) {
            success(callback, chapter);
        }
        return chapter;
    }

    public void getGenresList(final GenresListQuery query, final Callback<List<Nameid>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Nameid> result = requestList(query.getUrl(TOKEN), GsonGenresList.class, callback);
                if (result != null) {
                    success(callback, result);
                }
            }
        });
    }

    /**
     * Asks the server whether the app may run here. The answer is the template of the meta; the
     * content is not read. repeat tells the server this is a check after an earlier refusal.
     */
    public void checkGeo(final boolean repeat, final Callback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = Uri.parse(HttpManager.BASE_URL).buildUpon()
                        .appendPath("geo")
                        .appendQueryParameter("token", TOKEN)
                        .appendQueryParameter("repeat", Boolean.toString(repeat))
                        .build()
                        .toString();
                try {
                    GsonManga gson = MangaHttpLoader.request(url, GsonManga.class);
                    Meta meta = gson.getMeta();
                    String template = meta.getTemplate();
                    if (template == null) {
                        failure(callback, Failure.NOTHING_FOUND);
                    } else {
                        success(callback, template);
                    }
                } catch (IOException e) {
                    failure(callback, Failure.LOST_CONNECTION);
                }
            }
        });
    }

    //Private
    /**
     * Requests a list on the calling thread. Returns null after reporting the failure to the
     * callback: LOST_CONNECTION for an IOException, NOTHING_FOUND for no content or an empty list.
     */
    private <T, W extends GsonWrapper<ListMeta, List<T>>> List<T> requestList(String url, Class<W> wrapper, Callback<List<T>> callback) {
        List<T> result;
        try {
            result = MangaHttpLoader.request(url, wrapper).getContent();
        } catch (IOException e) {
            failure(callback, Failure.LOST_CONNECTION);
            return null;
        }
        if (result == null || result.isEmpty()) {
            failure(callback, Failure.NOTHING_FOUND);
            return null;
        }
        return result;
    }

    // Looked up on use, so the order in which ZallaLix creates the managers does not matter.
    private FavoritesManager getFavoritesManager() {
        return (FavoritesManager) app.getContentManager(ContentManagers.FAVORITES_MANAGER);
    }

    private CurrentChapterManager getCurrentChapterManager() {
        return (CurrentChapterManager) app.getContentManager(ContentManagers.CURRENT_CHAPTER_MANAGER);
    }

    private PagesManager getPagesManager() {
        return (PagesManager) app.getContentManager(ContentManagers.PAGES_MANAGER);
    }

    private SavedManager getSavedManager() {
        return (SavedManager) app.getContentManager(ContentManagers.SAVED_MANAGER);
    }

    private SavedQueueManager getSavedQueueManager() {
        return (SavedQueueManager) app.getContentManager(ContentManagers.SAVED_QUEUE_MANAGER);
    }
}
