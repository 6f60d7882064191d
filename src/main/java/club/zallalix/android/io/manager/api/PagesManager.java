package club.zallalix.android.io.manager.api;

import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.ContentManager;
import club.zallalix.android.io.manager.database.DBManager;
import club.zallalix.android.io.model.database.CurrentPage;
import club.zallalix.android.util.MGToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Reading position of each chapter, keyed by chapter id and loaded from the database at
 * construction. Reads use only this copy, so any thread may call getCurrentPage. Saves update it
 * at once and write to the database on a single-thread executor, in call order.
 */
public class PagesManager extends ContentManager {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<Integer, Integer> cache;
    private final ZallaLix app;

    public PagesManager(ZallaLix app) {
        this.app = app;
        cache = new ConcurrentHashMap<>();
        List<CurrentPage> currentPages = this.app.getDatabaseManager().getCurrentPages();
        for (CurrentPage currentPage : currentPages) {
            cache.put(currentPage.getChapterId(), currentPage.getCurrentPage());
        }
    }

    /**
     * Zero-based page index. A chapter never opened reads as page 0.
     */
    public int getCurrentPage(int chapterId) {
        Integer page = cache.get(chapterId);
        return page == null ? 0 : page;
    }

    public void saveCurrentPage(final int chapterId, final int page) {
        cache.put(chapterId, page);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DBManager dbManager = app.getDatabaseManager();
                try {
                    dbManager.saveCurrentPage(new CurrentPage(chapterId, page));
                } catch (SQLiteFullException ignore) {
                    MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
