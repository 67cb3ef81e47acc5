package unnamed;

import org.webrtc.RTCStats;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a track's cumulative counters into rates between two polls.
 */
public class StatsConverter {
    /** Per track id: time in microseconds, frames sent, bytes sent at the previous poll. */
    private final Map<String, long[]> previous = new HashMap<>();

    /** Null on a track's first poll, or when no time has passed since the last one. */
    public StatsSummary convert(RTCStats trackStats, RTCStats senderStats) {
        long time = senderStats.getTimestampUs();
        long frames = number(trackStats.getMembers().get("framesSent"));
        long bytes = number(senderStats.getMembers().get("bytesSent"));
        long[] last = previous.put(trackStats.getId(), new long[]{time, frames, bytes});
        if (last == null || time <= last[0]) {
            return null;
        }
        double seconds = (time - last[0]) / 1e6;
        long kbps = Math.round((bytes - last[2]) * 8 / seconds / 1000);
        StatsSummary summary = new StatsSummary();
        summary.frameRate = (frames - last[1]) / seconds;
        summary.videoBitrate = kbps;
        summary.audioBitrate = kbps;
        return summary;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
