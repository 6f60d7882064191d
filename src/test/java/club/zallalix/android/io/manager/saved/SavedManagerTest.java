/*
 * Saves five chapters parsed from lenient JSON with Gson, then asks the saved manager for its list
 * through a callback. The expected order is by manga name, then by chapter number compared as a
 * number. The result is delivered through the main looper, so the test sleeps and idles the looper
 * until it arrives.
 */
package club.zallalix.android.io.manager.saved;

import android.os.Looper;

import club.zallalix.android.ZallaLix;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.model.database.SavedChapter;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedManagerTest {

    /** Saved chapters: grouped by manga name, then by chapter number as a number (1 before 1.5, 9 before 10). */
    @Test
    public void savedListOrder() throws InterruptedException {
        // The manager is taken from the running application's content managers.
        SavedManager saved = (SavedManager) ((ZallaLix) RuntimeEnvironment.getApplication())
                .getContentManager(ContentManagers.SAVED_MANAGER);
        // The input mixes manga and numbers. The expected order puts 3201 and 3202 first (1 <
        // 1.5), then 1109 and 1110 (9 < 10 as numbers, though "10" sorts before "9" as text), then
        // 2101, with names in Cyrillic order Д, Х, Ш.
        String[] chapters = {
                "{id: 1110, chapter_number: 10, first_manga_name: 'Хроники северного ветра'}",
                "{id: 2101, chapter_number: 1, first_manga_name: 'Школьный клуб астрономии'}",
                "{id: 1109, chapter_number: 9, first_manga_name: 'Хроники северного ветра'}",
                "{id: 3202, chapter_number: 1.5, first_manga_name: 'Дневник юной ведьмы'}",
                "{id: 3201, chapter_number: 1, first_manga_name: 'Дневник юной ведьмы'}"};
        for (String chapter : chapters) {
            saved.saveChapter(new Gson().fromJson(chapter, SavedChapter.class));
        }
        final List<SavedChapter> shown = new ArrayList<>();
        saved.getSavedList(new Callback<List<SavedChapter>>() {
            @Override
            public void success(List<SavedChapter> result) {
                shown.addAll(result);
            }

            @Override
            public void failure(Failure failure) {
            }
        });
        // Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so that
        // a result posted there is delivered, and the loop ends once the list is non-empty.
        for (int i = 0; i < 500 && shown.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(3201, 3202, 1109, 1110, 2101), ids(shown));
    }

    private static List<Integer> ids(List<SavedChapter> chapters) {
        List<Integer> ids = new ArrayList<>();
        for (SavedChapter chapter : chapters) {
            ids.add(chapter.getId());
        }
        return ids;
    }
}
