/*
 * Puts five chapters into the download queue and waits until the queue list holds all five. It
 * then pauses one chapter and compares two views of the queue. The no-argument getQueueList leaves
 * the paused chapter out, while the callback version includes it, and both keep the same order.
 */
package club.zallalix.android.io.manager.saved;

import club.zallalix.android.AppTestCase;
import club.zallalix.android.io.manager.Callback;
import club.zallalix.android.io.manager.ContentManagers;
import club.zallalix.android.io.manager.Failure;
import club.zallalix.android.io.model.Chapter;
import club.zallalix.android.io.model.database.QueueChapter;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SavedQueueManagerTest extends AppTestCase {

    /** Download queue: manga name, then chapter number as a number (9 before 10); the loader's list leaves paused ones out. */
    @Test
    public void queueOrder() {
        final SavedQueueManager queue = (SavedQueueManager) app().getContentManager(ContentManagers.SAVED_QUEUE_MANAGER);
        for (int id : new int[]{1110, 2101, 2001, 1109, 2003}) {
            // Each chapter is parsed from JSON holding only its id; every other field keeps Gson's
            // default.
            queue.put(new Gson().fromJson("{id: " + id + "}", Chapter.class));
        }
        await(new Condition() {
            @Override
            public boolean holds() {
                // The null check covers the time before the queue list exists.
                return queue.getQueueList() != null && queue.getQueueList().size() == 5;
            }
        });
        // Pausing 2001 removes it from the no-argument list, so the size goes from 5 to 4.
        queue.setStatus(2001, QueueChapter.Status.PAUSE);
        await(new Condition() {
            @Override
            public boolean holds() {
                return queue.getQueueList().size() == 4;
            }
        });
        // 1109 before 1110 shows that chapter numbers are compared as numbers, not as text.
        assertEquals(Arrays.asList(2003, 1109, 1110, 2101), ids(queue.getQueueList()));

        final List<QueueChapter> shown = new ArrayList<>();
        queue.getQueueList(new Callback<List<QueueChapter>>() {
            @Override
            public void success(List<QueueChapter> result) {
                shown.addAll(result);
            }

            @Override
            public void failure(Failure failure) {
            }
        });
        await(new Condition() {
            @Override
            public boolean holds() {
                return !shown.isEmpty();
            }
        });
        // The callback list has the same order, with the paused 2001 back in place between 2003
        // and 1109.
        assertEquals(Arrays.asList(2003, 2001, 1109, 1110, 2101), ids(shown));
    }

    private static List<Integer> ids(List<? extends Chapter> chapters) {
        List<Integer> ids = new ArrayList<>();
        for (Chapter chapter : chapters) {
            ids.add(chapter.getId());
        }
        return ids;
    }
}
