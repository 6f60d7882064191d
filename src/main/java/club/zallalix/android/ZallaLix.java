/*
 * Starts the app's shared services in onCreate. It creates the DBManager first, then one instance
 * of each manager, stored in an EnumMap under its ContentManagers key. Callers fetch a manager
 * with getContentManager and cast it. The class also hands out the default SharedPreferences, one
 * shared background thread and a way to post work to the main thread. Before onCreate the getters
 * return null and runOnMainThread has no handler.
 */
package club.zallalix.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import club.zallalix.android.io.manager.ContentManager;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.api.ApiManager;
import club.zallalix.android.io.manager.api.CurrentChapterManager;
import club.zallalix.android.io.manager.api.FavoritesManager;
import club.zallalix.android.io.manager.api.PagesManager;
import club.zallalix.android.io.manager.database.DBManager;
import club.zallalix.android.io.manager.http.ImageHttpManager;
import club.zallalix.android.io.manager.image.ImageManager;
import club.zallalix.android.io.manager.saved.SavedManager;
import club.zallalix.android.io.manager.saved.SavedQueueManager;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Application class. Creates the database and each content manager once, at start, and hands
 * them out by key.
 */
public class ZallaLix extends Application {
    static {
        // The models mark fields with @Ignore, which Cupboard honours only with annotations on. Set
        // before DBOpenHelper's static block registers the entities with this instance.
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
    }

    /**
     * Holds one manager per key: a second put for the same key would replace the first, and a key
     * never put reads as null.
     */
    private final Map<ContentManagers, ContentManager> managers = new EnumMap<>(ContentManagers.class);
    /**
     * A single thread for the whole app, so runnables passed to runOnBackgroundThread run one at a
     * time in submission order, and a long task delays every later one.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    private DBManager dbManager;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, so runOnMainThread reaches the UI thread whichever thread
        // calls it.
        handler = new Handler(Looper.getMainLooper());

        // The database comes first: SavedManager, SavedQueueManager and PagesManager read it in
        // their constructors.
        dbManager = new DBManager(this);

        managers.put(ContentManagers.API_MANAGER, new ApiManager(this));
        // The HTTP downloader is created here and passed in, so ImageManager does not build its
        // own.
        managers.put(ContentManagers.IMAGE_MANAGER, new ImageManager(this, new ImageHttpManager()));
        managers.put(ContentManagers.SAVED_MANAGER, new SavedManager(this));
        managers.put(ContentManagers.SAVED_QUEUE_MANAGER, new SavedQueueManager(this));
        managers.put(ContentManagers.PAGES_MANAGER, new PagesManager(this));
        managers.put(ContentManagers.FAVORITES_MANAGER, new FavoritesManager(this));
        managers.put(ContentManagers.CURRENT_CHAPTER_MANAGER, new CurrentChapterManager(this));
    }

    public DBManager getDatabaseManager() {
        return dbManager;
    }

    public ContentManager getContentManager(ContentManagers manager) {
        // Returns the base type; the caller casts to the class created for that key in onCreate,
        // e.g. PAGES_MANAGER to PagesManager.
        return managers.get(manager);
    }

    public SharedPreferences getSettings() {
        // Looked up on every call rather than kept in a field.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public void runOnBackgroundThread(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }
}
