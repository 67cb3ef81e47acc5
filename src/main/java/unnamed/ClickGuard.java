package unnamed;

import android.os.SystemClock;

/**
 * Drops a second tap that comes too soon after the first.
 */
public class ClickGuard {

    public static final long MIN_INTERVAL = 500;

    private static long lastClick = -MIN_INTERVAL;

    /** True when the previous accepted tap was less than MIN_INTERVAL ms ago. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) {
            return true;
        }
        lastClick = now;
        return false;
    }
}
