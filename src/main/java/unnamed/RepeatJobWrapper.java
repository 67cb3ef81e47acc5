package unnamed;

/**
 * Runs a repeating job. Without recordTime the start of each run is stored in the prefs under key,
 * where scheduleRepeat reads it back to keep the interval across restarts.
 */
public class RepeatJobWrapper extends PushJobScheduler.JobWrapper {
    public final PushJobScheduler scheduler;
    public final boolean recordTime;
    public final String key;

    public RepeatJobWrapper(PushJobScheduler scheduler, PushJobScheduler.JobTask job, boolean recordTime, String key) {
        super(job);
        this.scheduler = scheduler;
        this.recordTime = recordTime;
        this.key = key;
    }

    @Override
    public void beforeRun() {
        if (!recordTime) {
            scheduler.prefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }
}
