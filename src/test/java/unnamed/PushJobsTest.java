/*
 * Tests three background-work helpers: PushJobScheduler, which runs keyed one-off and repeating
 * jobs and stores each repeating job's last run time in prefs; NotificationClickedActivity, which
 * finishes itself after TIMEOUT_MS; and BatchScheduler.Worker.PendingQueue, which runs posted
 * tasks in order and then drops its timer future. Jobs signal their runs through CountDownLatches,
 * so the tests wait on the latches rather than on fixed sleeps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.xiaomi.mipush.sdk.NotificationClickedActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The job's run() only counts down the latch, so a test can wait for a given number of runs of
     * the job under a given key.
     */
    static PushJobScheduler.JobTask job(String key, CountDownLatch ran) {
        return new PushJobScheduler.JobTask() {
            public String getKey() { return key; }
            public void run() { ran.countDown(); }
        };
    }

    @Test
    public void onceJobRunsAndFreesItsKeyRepeatJobKeepsItUntilCancelled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PushJobScheduler scheduler = new PushJobScheduler(context);
        CountDownLatch once = new CountDownLatch(1);
        assertTrue(scheduler.scheduleOnce(job("a", once), 1));
        // While "a" is still pending, a second job under the same key is refused.
        assertFalse(scheduler.scheduleOnce(job("a", new CountDownLatch(1))));
        assertTrue(once.await(5, TimeUnit.SECONDS));
        // The latch opens inside run(), before the scheduler has finished with the job, so this
        // pause gives the scheduler time to free key "a" before it is reused.
        Thread.sleep(100);
        assertTrue(scheduler.scheduleOnce(job("a", new CountDownLatch(1))));

        CountDownLatch twice = new CountDownLatch(2);
        // Two runs must happen within five seconds, which shows the job repeats rather than
        // running once.
        assertTrue(scheduler.scheduleRepeat(job("r", twice), 1, 0));
        assertTrue(twice.await(5, TimeUnit.SECONDS));
        // Each run of a repeating job writes its time under lastJobTimeKey(key), so this stored
        // time must be less than two seconds old.
        long last = scheduler.prefs.getLong(PushJobScheduler.lastJobTimeKey("r"), 0);
        assertTrue(System.currentTimeMillis() - last < 2000);
        // The first cancel finds and removes "r". The second finds nothing and returns false.
        assertTrue(scheduler.cancelJob("r"));
        assertFalse(scheduler.cancelJob("r"));
    }

    @Test
    public void repeatJobWaitsOutTheIntervalSinceItsStoredLastRun() throws Exception {
        PushJobScheduler scheduler = new PushJobScheduler(RuntimeEnvironment.getApplication());
        // Storing "now" as the last run makes the scheduler wait out most of the 60-second
        // interval. The check allows a delay anywhere above 50 seconds, and the job is cancelled
        // so it does not hang around.
        scheduler.prefs.edit().putLong(PushJobScheduler.lastJobTimeKey("late"), System.currentTimeMillis()).commit();
        CountDownLatch ran = new CountDownLatch(1);
        scheduler.scheduleRepeat(job("late", ran), 60);
        long delay = scheduler.futures.get("late").getDelay(TimeUnit.SECONDS);
        assertTrue("delay " + delay, delay > 50);
        scheduler.cancelJob("late");
    }

    @Test
    public void clickedActivityFinishesByTimeout() {
        // setup() takes the activity to resumed. Idling the main looper by TIMEOUT_MS then runs
        // the delayed finish.
        Activity activity = Robolectric.buildActivity(NotificationClickedActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(NotificationClickedActivity.TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pendingQueueFlushesInOrderThenStopsItsTimer() throws Exception {
        // The loop polls every 20 ms, for at most about 2 seconds, until the queue clears its
        // future. The asserts then need both tasks done in posting order and the timer gone.
        BatchScheduler.Worker.PendingQueue queue = new BatchScheduler.Worker.PendingQueue(new BatchScheduler.Worker(), 50);
        List<String> done = new CopyOnWriteArrayList<>();
        queue.post(() -> done.add("a"));
        queue.post(() -> done.add("b"));
        for (int i = 0; i < 100 && BatchScheduler.Worker.PendingQueue.getFuture(queue) != null; i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of("a", "b"), done);
        assertNull(BatchScheduler.Worker.PendingQueue.getFuture(queue));
    }
}
