package club.zallalix.android.io.manager.api;

import android.database.sqlite.SQLiteFullException;
import android.widget.Toast;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.R;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManager;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.manager.database.DBManager;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.util.MGToast;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Favorite manga, kept in the database only. Writes and list reads share one single-thread
 * executor, so a list read sees every write queued before it.
 */
public class FavoritesManager extends ContentManager {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final ZallaLix app;

    public FavoritesManager(ZallaLix app) {
        this.app = app;
    }

    public void getFavoritesList(final Callback<List<Manga>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<Manga> result = app.getDatabaseManager().getFavoriteList();
                if (result.isEmpty()) {
                    failure(callback, Failure.NOTHING_FOUND);
                } else {
                    success(callback, result);
                }
            }
        });
    }

    /**
     * A manga that is already a favorite is left as stored.
     */
    public void saveFavorite(final Manga manga) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DBManager dbManager = app.getDatabaseManager();
                try {
                    dbManager.saveFavorite(manga);
                } catch (SQLiteFullException ignore) {
                    MGToast.makeText(app, R.string.memory_full_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void removeFavorite(final int id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                app.getDatabaseManager().removeFavorite(id);
            }
        });
    }

    /**
     * Reads the database on the calling thread, so call it off the main thread. A write still
     * waiting on the executor is not seen.
     */
    public boolean isFavorite(int id) {
        return app.getDatabaseManager().isFavoriteContain(id);
    }
}
