package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs posted work in batches on one worker thread: a PendingCleanupTask flushes the pending items
 * every period and stops its timer once the queue is found empty.
 */
public class BatchScheduler {

    public static class Worker {
        public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        public static class PendingQueue {
            public final List<Runnable> items = new ArrayList<>();
            public final Worker worker;
            public final long periodMs;
            private ScheduledFuture<?> future;

            public PendingQueue(Worker worker, long periodMs) {
                this.worker = worker;
                this.periodMs = periodMs;
            }

            /** Queues the item and starts the flush timer if none is running. */
            public synchronized void post(Runnable item) {
                items.add(item);
                if (future == null) {
                    future = worker.executor.scheduleAtFixedRate(new PendingCleanupTask(this),
                            periodMs, periodMs, TimeUnit.MILLISECONDS);
                }
            }

            /** Runs and removes every pending item, in the order posted. */
            public static void flush(PendingQueue queue) {
                List<Runnable> batch;
                synchronized (queue) {
                    batch = new ArrayList<>(queue.items);
                    queue.items.clear();
                }
                for (Runnable item : batch) {
                    item.run();
                }
            }

            public static ScheduledFuture<?> getFuture(PendingQueue queue) {
                synchronized (queue) {
                    return queue.future;
                }
            }

            public static void setFuture(PendingQueue queue, ScheduledFuture<?> future) {
                synchronized (queue) {
                    queue.future = future;
                }
            }
        }
    }
}
