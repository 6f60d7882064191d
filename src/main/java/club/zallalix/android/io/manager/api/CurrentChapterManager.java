package club.zallalix.android.io.manager.api;

import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.ContentManager;
import club.zallalix.android.io.manager.database.DBManager;
import club.zallalix.android.io.model.database.CurrentChapter;
import club.zallalix.android.util.MGToast;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The chapter last opened in each manga. Saves are written on a single-thread executor, in call
 * order; reads go to the database on the calling thread.
 */
public class CurrentChapterManager extends ContentManager {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final ZallaLix app;

    public CurrentChapterManager(ZallaLix app) {
        this.app = app;
    }

    public void saveCurrentChapter(final int mangaId, final int chapterId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DBManager dbManager = app.getDatabaseManager();
                try {
                    dbManager.saveCurrentChapter(new CurrentChapter(mangaId, chapterId));
                } catch (SQLiteFullException ignore) {
                    MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the database, so call it off the main thread. Returns 0 when no chapter of this manga
     * was opened.
     */
    public int getCurrentChapterId(int mangaId) {
        CurrentChapter currentChapter = app.getDatabaseManager().getCurrentChapter(mangaId);
        return currentChapter == null ? 0 : currentChapter.getChapterId();
    }
}
