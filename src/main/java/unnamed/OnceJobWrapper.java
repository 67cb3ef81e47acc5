package unnamed;

/**
 * Runs a one-shot job and then drops its key, so the same job can be scheduled again.
 */
public class OnceJobWrapper extends PushJobScheduler.JobWrapper {
    public final PushJobScheduler scheduler;

    public OnceJobWrapper(PushJobScheduler scheduler, PushJobScheduler.JobTask job) {
        super(job);
        this.scheduler = scheduler;
    }

    @Override
    public void afterRun() {
        synchronized (scheduler.lock) {
            scheduler.futures.remove(job.getKey());
        }
    }
}
