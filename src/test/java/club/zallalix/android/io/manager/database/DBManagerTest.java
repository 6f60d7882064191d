/*
 * Checks that the database manager keeps a single row per key. There is one current page per
 * chapter and one current chapter per manga, and a later save replaces the earlier value instead
 * of adding a row.
 */
package club.zallalix.android.io.manager.database;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.io.model.database.CurrentChapter;
import club.zallalix.android.io.model.database.CurrentPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    /**
     * Taken from the running application, so the tests work on the same manager instance the app
     * uses.
     */
    private final DBManager db = ((ZallaLix) RuntimeEnvironment.getApplication()).getDatabaseManager();

    /** Reader: each chapter keeps one remembered page, the last one saved. */
    @Test
    public void oneCurrentPagePerChapter() {
        db.saveCurrentPage(new CurrentPage(1101, 2));
        db.saveCurrentPage(new CurrentPage(1102, 1));
        db.saveCurrentPage(new CurrentPage(1101, 3));

        Map<Integer, Integer> pages = new HashMap<>();
        for (CurrentPage page : db.getCurrentPages()) {
            // Map.put returns the previous value, so a non-null return means the list held two
            // rows for one chapter. The saves 1101→2, 1102→1, 1101→3 must leave two rows, with
            // 1101 at page 3.
            assertNull("two rows for chapter " + page.getChapterId(), pages.put(page.getChapterId(), page.getCurrentPage()));
        }
        assertEquals(2, pages.size());
        assertEquals(3, (int) pages.get(1101));
        assertEquals(1, (int) pages.get(1102));
    }

    /** Manga card's continue: each manga keeps one current chapter, the last one saved. */
    @Test
    public void oneCurrentChapterPerManga() {
        db.saveCurrentChapter(new CurrentChapter(101, 1101));
        db.saveCurrentChapter(new CurrentChapter(110, 2003));
        db.saveCurrentChapter(new CurrentChapter(101, 1105));

        assertEquals(1105, db.getCurrentChapter(101).getChapterId());
        assertEquals(2003, db.getCurrentChapter(110).getChapterId());
        // A manga that was never saved gives null rather than a default chapter.
        assertNull(db.getCurrentChapter(102));
    }
}
