/*
 * Checks the pool from newLifoFixedThreadPool with one thread. A blocking task holds the thread
 * while five more tasks are queued. After release, the queued tasks must run newest first, and the
 * oldest must have been dropped.
 */
package club.zallalix.android.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MGExecutorsTest {

    /** Image loading: with the threads busy, the newest waiting task runs first and a fifth waiting one drops the oldest. */
    @Test
    public void lifoPoolRunsNewestFirstAndDropsOldest() throws InterruptedException {
        // With a single thread, the first task takes it and tasks 1 to 5 all have to wait in the
        // queue.
        ExecutorService executor = (ExecutorService) MGExecutors.newLifoFixedThreadPool(1);
        final CountDownLatch release = new CountDownLatch(1);
        // Synchronized because the tasks add to it on the pool thread while the test thread reads
        // it.
        final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until countDown, keeping the only thread busy while the five tasks
                    // are queued.
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        for (int i = 1; i <= 5; i++) {
            final int task = i;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ran.add(task);
                }
            });
        }
        release.countDown();
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        // Task 1 was dropped when task 5 arrived; the four that remained ran newest first.
        assertEquals(Arrays.asList(5, 4, 3, 2), ran);
    }
}
