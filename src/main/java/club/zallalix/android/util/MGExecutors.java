package club.zallalix.android.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MGExecutors {

    /**
     * Creates a thread pool with a fixed number of threads operating off a
     * LIFO queue of at most four pending tasks; when the queue is full, the
     * oldest pending task is dropped.
     *
     * @param nThreads the number of threads in the pool
     * @return the newly created thread pool
     * @throws IllegalArgumentException if {@code nThreads <= 0}
     */
    public static Executor newLifoFixedThreadPool(int nThreads) {

        // Core and maximum sizes are equal and the queue never reports full, so the pool never
        // grows past nThreads.
        return new ThreadPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LifoQueue<Runnable>(4));
    }

    /**
     * Inserts at the head and evicts from the tail, so workers take the newest task first. With
     * capacity 4 and four tasks pending, a fifth task drops the oldest.
     */
    public static class LifoQueue<T> extends LinkedBlockingDeque<T> {

        private final int capacity;

        public LifoQueue(int capacity) {
            super();
            this.capacity = capacity;
        }

        @Override
        public synchronized boolean add(T element) {

            if (capacity <= size()) {
                pollLast();
            }

            addFirst(element);

            // Always true. The deque underneath is unbounded, so the executor never rejects a task
            // and drops old ones instead.
            return true;
        }

        @Override
        public synchronized void put(T element) throws InterruptedException {

            if (capacity <= size()) {
                pollLast();
            }

            putFirst(element);
        }

        @Override
        public synchronized boolean offer(T element) {

            if (capacity <= size()) {
                pollLast();
            }

            return offerFirst(element);
        }

        @Override
        public synchronized boolean offer(T element, long timeout, TimeUnit unit)
                throws InterruptedException {

            if (capacity <= size()) {
                pollLast();
            }

            return offerFirst(element, timeout, unit);
        }
    }
}
