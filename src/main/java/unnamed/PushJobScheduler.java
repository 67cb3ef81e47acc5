/*
 * Runs push-related jobs one at a time on a single-threaded scheduled executor. Once-only and
 * repeating jobs are tracked by their key, so a key can only be scheduled while no future is
 * stored for it, and it can be cancelled later. A process-wide instance is created lazily and owns
 * a SharedPreferences file, from which repeating jobs read their last run time to delay their
 * first run. The futures map is touched only while holding lock.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushJobScheduler {
    public static abstract class JobTask implements Runnable {
        public abstract String getKey();
    }

    public ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    public Map<String, ScheduledFuture> futures = new HashMap<>();
    public Object lock = new Object();
    public SharedPreferences prefs;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object;
     * later calls ignore their context.
     */
    public static volatile PushJobScheduler instance = null;

    public static PushJobScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (PushJobScheduler.class) {
                if (instance == null) {
                    instance = new PushJobScheduler(context);
                }
            }
        }
        return instance;
    }

    public PushJobScheduler(Context context) {
        prefs = context.getSharedPreferences("mipush_extra", Context.MODE_PRIVATE);
    }

    private ScheduledFuture findFuture(JobTask job) {
        synchronized (lock) {
            return futures.get(job.getKey());
        }
    }

    public void schedule(Runnable runnable) {
        scheduleWithDelay(runnable, 0);
    }

    /**
     * Plain runnables are not stored in futures, so cancelJob cannot reach them; the delay is in
     * seconds.
     */
    public void scheduleWithDelay(Runnable runnable, int delay) {
        executor.schedule(runnable, delay, TimeUnit.SECONDS);
    }

    public boolean cancelJob(String jobKey) {
        ScheduledFuture future = null;
        synchronized (lock) {
            future = futures.get(jobKey);
            if (future == null) {
                return false;
            }
            futures.remove(jobKey);
        }
        // cancel(false) lets a run already in progress finish; the key is removed first, so the
        // job can be scheduled again.
        return future.cancel(false);
    }

    public boolean scheduleOnce(final JobTask job) {
        return scheduleOnce(job, 0);
    }

    public boolean scheduleRepeat(final JobTask job, int interval) {
        return scheduleRepeat(job, interval, 0);
    }

    public boolean scheduleRepeat(final JobTask job, int interval, int delay) {
        return scheduleRepeat(job, interval, delay, false);
    }

    public static String lastJobTimeKey(String key) {
        return "last_job_time" + key;
    }

    public boolean scheduleRepeat(final JobTask job, int interval, int delay, final boolean recordTime) {
        // A key that already has a stored future is refused, so the same job is not scheduled
        // twice.
        if (job == null || findFuture(job) != null) {
            return false;
        }

        final String key = lastJobTimeKey(job.getKey());
        RepeatJobWrapper wrapper = new RepeatJobWrapper(this, job, recordTime, key);

        // without recordTime, the first run is delayed until a full interval has passed since the stored time
        if (!recordTime) {
            long lastTime = prefs.getLong(key, 0);
            long diff = Math.abs(System.currentTimeMillis() - lastTime) / 1000;
            // Example: with interval 60, delay 0 and a stored time 20 s ago, diff is 20 < 60, so
            // the first run waits 40 s; with no stored time, diff is huge and delay stays as
            // given.
            if (diff < interval - delay) {
                delay = (int)(interval - diff);
            }
        }
        try {
            ScheduledFuture future =
                    executor.scheduleAtFixedRate(wrapper, delay, interval, TimeUnit.SECONDS);
            synchronized (lock) {
                futures.put(job.getKey(), future);
            }
        }catch (Exception e){
            Logger.logError(e);
        }
        return true;
    }

    public boolean scheduleOnce(final JobTask job, int delay) {
        if (job == null || findFuture(job) != null) {
            return false;
        }

        OnceJobWrapper wrapper = new OnceJobWrapper(this, job);
        ScheduledFuture future =
                executor.schedule(wrapper, delay, TimeUnit.SECONDS);
        synchronized (lock) {
            futures.put(job.getKey(), future);
        }
        return true;
    }

    /**
     * Runs the hooks around the job in order; if job.run throws, afterRun is skipped.
     */
    public static class JobWrapper implements Runnable {
        public JobTask job;

        public JobWrapper(JobTask job) {
            this.job = job;
        }

        // may be override
        public void beforeRun() {

        }

        // may be override
        public void afterRun() {

        }

        @Override
        public void run() {
            beforeRun();
            job.run();
            afterRun();
        }
    }
}
