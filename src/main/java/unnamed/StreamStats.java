/*
 * Fills one statistics record through successive calls. begin sets event, stream, url and
 * startTime. record or recordStream sets event and payload and stamps reportTime. setResult
 * replaces the event and adds a result. toJson writes every field for StatsReporter, and since
 * each call overwrites event, the JSON carries only the last one.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record of a stream's statistics, filled by the publishers and players and sent by
 * StatsReporter.
 */
public class StreamStats {
    /**
     * Strings default to empty, so toJson writes a value for every key; a field set to null would
     * drop its key instead, because org.json's put removes the mapping for a null value.
     */
    public String protocol = "";
    public String event = "";
    public String stream = "";
    public String url = "";
    public String payload = "";
    public String result = "";
    public String bitrate = "";
    public String extraInfo = "";
    public String bufferSize = "";
    public long startTime;
    public long reportTime;
    public long duration;

    public StreamStats() {
    }

    public StreamStats(String protocol) {
        this.protocol = protocol;
    }

    public void record(String event, String payload) {
        this.event = event;
        this.payload = payload;
        // reportTime is wall-clock milliseconds; begin stamps startTime the same way.
        reportTime = System.currentTimeMillis();
    }

    public void recordStream(String event, String stream, String payload) {
        this.stream = stream;
        record(event, payload);
    }

    /** Starts timing a stream that is read from url. */
    public void begin(String event, String stream, String url) {
        this.event = event;
        this.stream = stream;
        this.url = url;
        startTime = System.currentTimeMillis();
    }

    public void setResult(String event, String result) {
        this.event = event;
        this.result = result;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("event", event).put("protocol", protocol).put("stream", stream)
                .put("url", url).put("payload", payload).put("result", result).put("bitrate", bitrate)
                .put("extraInfo", extraInfo).put("bufferSize", bufferSize).put("startTime", startTime)
                .put("reportTime", reportTime).put("duration", duration);
    }
}
