/*
 * Stores favourite manga, saved chapters, the chapter download queue, chapter pages and reading
 * positions in SQLite through Cupboard. Reads go through a readable handle and writes through a
 * writable handle, both opened from DBOpenHelper. Most save methods first run a contains query, so
 * an existing row is kept rather than replaced. Pages live in their own table keyed by chapter_id,
 * and the chapter getters attach them after loading the chapter row, so a saved chapter and a
 * queued chapter with the same id read the same pages.
 */
package club.zallalix.android.io.manager.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.Manga;
import club.zallalix.android.io.model.Page;
import club.zallalix.android.io.model.database.CurrentChapter;
import club.zallalix.android.io.model.database.CurrentPage;
import club.zallalix.android.io.model.database.QueueChapter;
import club.zallalix.android.io.model.database.SavedChapter;

import java.util.List;

import nl.qbusict.cupboard.QueryResultIterable;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class DBManager {
    private final SQLiteDatabase rdb;
    private final SQLiteDatabase wdb;

    /**
     * Opening both handles here makes SQLiteOpenHelper run onCreate or onUpgrade during
     * construction, on the caller's thread.
     */
    public DBManager(ZallaLix app) {
        DBOpenHelper helper = new DBOpenHelper(app);

        // getReadableDatabase returns the same writable database unless it cannot be opened for
        // writing, so rdb normally sees wdb's writes at once.
        rdb = helper.getReadableDatabase();
        wdb = helper.getWritableDatabase();
    }

    //manga
    public List<Manga> getFavoriteList() {
        // Loads every favourite row, in no ordering set here.
        QueryResultIterable<Manga> iterable = cupboard().withDatabase(rdb).query(Manga.class).query();

        List<Manga> result = iterable.list();
        // list() has already copied all rows, so the cursor can be closed before returning.
        iterable.close();

        return result;
    }

    public void saveFavorite(final Manga manga) throws SQLiteFullException {
        // Does nothing when a row with this id exists, so re-saving a favourite never overwrites
        // its stored fields; updateFavorite does that.
        if (!isFavoriteContain(manga.getId())) {
            cupboard().withDatabase(wdb).put(manga);
        }
    }

    public void updateFavorite(final Manga manga) throws SQLiteFullException {
        ContentValues values = new ContentValues(1);

        // Only these nine columns are rewritten; the id and any other column keep their stored
        // values, and no row is written when the id is absent.
        values.put("last_chapter_id", manga.getLastChapterId());
        values.put("first_chapter_id", manga.getFirstChapterId());
        values.put("last_modified_date", manga.getLastModifiedDate());
        values.put("first_name", manga.getFirstName());
        values.put("second_name", manga.getSecondName());
        values.put("genres", manga.getGenres());
        values.put("authors", manga.getAuthors());
        values.put("description", manga.getDescription());
        values.put("image", manga.getImage());

        // Selection arguments are strings, so id 42 is passed as "42".
        cupboard().withDatabase(wdb).update(Manga.class, values, "id = ?", Integer.toString(manga.getId()));
    }

    public void removeFavorite(final int id) {
        cupboard().withDatabase(wdb).delete(Manga.class, "id = ?", Integer.toString(id));
    }

    public boolean isFavoriteContain(final int id) {
        // get() yields the first matching row or null, so the result is true for one or more
        // matches.
        Manga manga = cupboard().withDatabase(rdb).query(Manga.class).withSelection("id = ?", Integer.toString(id)).get();

        return manga != null;
    }

    //saved_chapter
    public Chapter getSavedChapter(final int id) {
        // The row is read as a SavedChapter and returned as a Chapter; when no row matches, null
        // is returned and no page query runs.
        Chapter chapter = cupboard().withDatabase(rdb).query(SavedChapter.class).withSelection("id = ?", Integer.toString(id)).get();

        if (chapter != null) {
            // The chapter id is matched against the pages' chapter_id, not against page ids.
            List<Page> pages = getChapterPagesList(id);
            chapter.setPages(pages);
        }

        return chapter;
    }

    public List<SavedChapter> getSavedList() {
        QueryResultIterable<SavedChapter> iterable = cupboard().withDatabase(rdb).query(SavedChapter.class).query();

        List<SavedChapter> result = iterable.list();
        iterable.close();

        // Each chapter costs one extra page query, so 10 saved chapters take 11 queries in all.
        for (Chapter chapter : result) {
            List<Page> pages = getChapterPagesList(chapter.getId());
            chapter.setPages(pages);
        }

        return result;
    }

    public void saveSavedChapter(final SavedChapter savedChapter) throws SQLiteFullException {
        // Only the chapter row is written here; pages are written only by saveChapterQueue through
        // savePage, so a saved chapter has pages only if they were stored under its id when it was
        // queued.
        if (!isSavedChapterContain(savedChapter.getId())) {
            cupboard().withDatabase(wdb).put(savedChapter);
        }
    }

    public void removeSavedChapter(final int id) {
        cupboard().withDatabase(wdb).delete(SavedChapter.class, "id = ?", Integer.toString(id));

        // Deletes every page with this chapter_id, including pages that a queued chapter with the
        // same id would read.
        removeChapterPages(id);
    }

    public boolean isSavedChapterContain(final int id) {
        SavedChapter chapter = cupboard().withDatabase(rdb).query(SavedChapter.class).withSelection("id = ?", Integer.toString(id)).get();

        return chapter != null;
    }

    //chapter pages
    public List<Page> getChapterPagesList(final int id) {
        // Returns an empty list when the chapter has no pages.
        QueryResultIterable<Page> iterable = cupboard().withDatabase(rdb).query(Page.class).withSelection("chapter_id = ?", Integer.toString(id)).query();

        List<Page> result = iterable.list();
        iterable.close();

        return result;
    }

    public List<Page> getPagesList() {
        // Returns pages of all chapters together.
        QueryResultIterable<Page> iterable = cupboard().withDatabase(rdb).query(Page.class).query();

        List<Page> result = iterable.list();
        iterable.close();

        return result;
    }

    private void savePage(final Page page) throws SQLiteFullException {
        // An existing page id is left as stored, so a page already saved under another chapter
        // keeps its old chapter_id.
        if (!isPageContain(page.getId())) {
            cupboard().withDatabase(wdb).put(page);
        }
    }

    private void removeChapterPages(final int id) {
        cupboard().withDatabase(wdb).delete(Page.class, "chapter_id = ?", Integer.toString(id));
    }

    private boolean isPageContain(final int id) {
        Page page = cupboard().withDatabase(rdb).query(Page.class).withSelection("id = ?", Integer.toString(id)).get();

        return page != null;
    }

    //current page
    public void saveCurrentPage(final CurrentPage currentPage) throws SQLiteFullException {
        // Keeps one row per chapter: for chapter 7, saving page 3 and then page 5 leaves a single
        // row with current_page 5.
        boolean isSaved = getCurrentPage(currentPage.getChapterId()) != null;

        if (isSaved) {
            ContentValues values = new ContentValues(1);
            values.put("current_page", currentPage.getCurrentPage());

            // Only current_page changes; any other column of the existing row stays.
            cupboard().withDatabase(wdb).update(CurrentPage.class, values, "chapter_id = ?", Integer.toString(currentPage.getChapterId()));
        } else {
            cupboard().withDatabase(wdb).put(currentPage);
        }
    }

    private CurrentPage getCurrentPage(final int id) {
        // Returns null when the chapter has no stored position.
        return cupboard().withDatabase(rdb).query(CurrentPage.class).withSelection("chapter_id = ?", Integer.toString(id)).get();
    }

    public List<CurrentPage> getCurrentPages() {
        QueryResultIterable<CurrentPage> iterable = cupboard().withDatabase(rdb).query(CurrentPage.class).query();

        List<CurrentPage> result = iterable.list();
        iterable.close();

        return result;
    }

    //current chapter
    public void saveCurrentChapter(final CurrentChapter currentChapter) throws SQLiteFullException {
        // Same single-row-per-key scheme as saveCurrentPage, keyed by manga_id, with only
        // chapter_id updated.
        boolean isSaved = getCurrentChapter(currentChapter.getMangaId()) != null;

        if (isSaved) {
            ContentValues values = new ContentValues(1);
            values.put("chapter_id", currentChapter.getChapterId());

            cupboard().withDatabase(wdb).update(CurrentChapter.class, values, "manga_id = ?", Integer.toString(currentChapter.getMangaId()));
        } else {
            cupboard().withDatabase(wdb).put(currentChapter);
        }
    }

    public CurrentChapter getCurrentChapter(final int id) {
        return cupboard().withDatabase(rdb).query(CurrentChapter.class).withSelection("manga_id = ?", Integer.toString(id)).get();
    }

    //queue_chapter
    public QueueChapter getChapterQueue(final int id) {
        // Returns null, skipping the page query, when the chapter is not queued.
        QueueChapter chapter = cupboard().withDatabase(rdb).query(QueueChapter.class).withSelection("id = ?", Integer.toString(id)).get();

        if (chapter != null) {
            List<Page> pages = getChapterPagesList(id);
            chapter.setPages(pages);
        }

        return chapter;
    }

    public List<QueueChapter> getChaptersQueue() {
        QueryResultIterable<QueueChapter> iterable = cupboard().withDatabase(rdb).query(QueueChapter.class).query();

        List<QueueChapter> result = iterable.list();
        iterable.close();

        // Adds one page query per queued chapter.
        for (Chapter chapter : result) {
            List<Page> pages = getChapterPagesList(chapter.getId());
            chapter.setPages(pages);
        }

        return result;
    }

    public void saveChapterQueue(final QueueChapter queueChapter) throws SQLiteFullException {
        // Whole save is skipped, pages included, when the chapter is already queued.
        if (!isChapterQueueContain(queueChapter.getId())) {
            List<Page> pages = queueChapter.getPages();

            for (Page element : pages) {
                // Each page is stamped with the chapter id before being stored, so
                // getChapterPagesList can later find it by chapter_id.
                element.setChapterId(queueChapter.getId());

                savePage(element);
            }

            // The queue row is written only after all its pages.
            cupboard().withDatabase(wdb).put(queueChapter);
        }
    }

    public void updateChapterQueueStatus(final int id, QueueChapter.Status status) throws SQLiteFullException {
        if (isChapterQueueContain(id)) {
            ContentValues values = new ContentValues(1);
            // The enum is stored by its name, e.g. a constant named DONE becomes the text "DONE".
            values.put("status", status.name());

            cupboard().withDatabase(wdb).update(QueueChapter.class, values, "id = ?", Integer.toString(id));
        }
    }

    public void updateChapterCurrentLoadPage(final int id, final int page) throws SQLiteFullException {
        // Does nothing when the chapter is not queued.
        if (isChapterQueueContain(id)) {
            ContentValues values = new ContentValues(1);
            values.put("current_load_page", page);

            cupboard().withDatabase(wdb).update(QueueChapter.class, values, "id = ?", Integer.toString(id));
        }
    }

    public void removeChapterQueue(final int id) {
        cupboard().withDatabase(wdb).delete(QueueChapter.class, "id = ?", Integer.toString(id));

        // Unlike completeChapterQueue, this also deletes the chapter's pages.
        removeChapterPages(id);
    }

    public void completeChapterQueue(final int id) {
        // Deletes only the queue row, leaving the pages under this chapter id readable through
        // getSavedChapter or getChapterPagesList.
        cupboard().withDatabase(wdb).delete(QueueChapter.class, "id = ?", Integer.toString(id));
    }

    public boolean isChapterQueueContain(final int id) {
        QueueChapter chapter = cupboard().withDatabase(rdb).query(QueueChapter.class).withSelection("id = ?", Integer.toString(id)).get();

        return chapter != null;
    }
}
