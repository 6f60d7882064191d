/*
 * Creates and upgrades the SQLite schema from the entity classes registered with Cupboard.
 * DBManager constructs it and opens its databases.
 */
package club.zallalix.android.io.manager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import club.zallalix.android.io.model.Manga;
import club.zallalix.android.io.model.Page;
import club.zallalix.android.io.model.database.CurrentChapter;
import club.zallalix.android.io.model.database.CurrentPage;
import club.zallalix.android.io.model.database.QueueChapter;
import club.zallalix.android.io.model.database.SavedChapter;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "manga_geek.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened.
     */
    private static final int DATABASE_VERSION = 3;

    static {
        // Runs once when the class loads, before any constructor, so every entity is registered
        // before onCreate or onUpgrade asks Cupboard for tables.
        cupboard().register(Manga.class);
        cupboard().register(QueueChapter.class);
        cupboard().register(SavedChapter.class);
        cupboard().register(Page.class);
        cupboard().register(CurrentPage.class);
        cupboard().register(CurrentChapter.class);
    }

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Cupboard creates missing tables and adds missing columns for the registered classes,
        // ignoring both version numbers.
        cupboard().withDatabase(db).upgradeTables();
    }
}
