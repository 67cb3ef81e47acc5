// Stand-in for the reactive library's scheduler (shrunk name): runs each task on its own daemon thread after the delay.
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ys2 {
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ys2");
        t.setDaemon(true);
        return t;
    });

    /**
     * Schedules run after delay; disposing the result cancels it if it has not started.
     */
    public jt2 a(Runnable run, long delay, TimeUnit unit) {
        Future<?> task = executor.schedule(run, delay, unit);
        return new jt2() {
            @Override
            public void dispose() {
                task.cancel(false);
            }

            @Override
            public boolean a() {
                return task.isCancelled();
            }
        };
    }
}
