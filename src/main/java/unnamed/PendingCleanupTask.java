/*
 * When the owning pending queue still has items, a run flushes it. When the queue is empty, a run
 * cancels the queue's stored future and clears the reference.
 */
package unnamed;

public class PendingCleanupTask implements Runnable {
    public final BatchScheduler.Worker.PendingQueue owner;

    public PendingCleanupTask(BatchScheduler.Worker.PendingQueue owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.items.size() != 0) {
            BatchScheduler.Worker.PendingQueue.flush(owner);
        } else {
            if (BatchScheduler.Worker.PendingQueue.getFuture(owner) != null) {
                // cancel(false) lets a run already in progress finish instead of interrupting it.
                BatchScheduler.Worker.PendingQueue.getFuture(owner).cancel(false);
                BatchScheduler.Worker.PendingQueue.setFuture(owner, null);
            }
        }
    }
}
