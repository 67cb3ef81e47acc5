package unnamed;

import com.ralreno.core.util.Log;

/**
 * Sends stream statistics records to the app's statistics log.
 */
public class StatsReporter {
    public static final String TAG = "StatsReporter";

    public static void report(StreamStats stats) {
        try {
            Log.i(TAG, stats.toJson().toString());
        } catch (Exception e) {
            Log.e(TAG, "report failed", e);
        }
    }
}
