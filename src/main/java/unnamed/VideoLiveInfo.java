/*
 * Holds one live. parse copies the reply's keys into fields, some of them under other names. The
 * time helpers turn the "yyyy-MM-dd HH:mm:ss" startTime and endTime strings into epoch
 * milliseconds, a running duration and an HH:mm:ss label. An absent or unparseable time counts as
 * 0, which the duration code reads as not started, or for the end, as still running. The static
 * constants are the capture and encoder settings of the SD and HD definitions.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One live broadcast as the videolive_* replies describe it. liveState: "1" live, "0" ended, "2" deleted.
 * Times are "yyyy-MM-dd HH:mm:ss" strings.
 */
public class VideoLiveInfo implements Serializable {

    // Capture and output sizes, bitrates and frame settings of the two definitions.
    public static final int SD_PREVIEW_WIDTH = 640;
    public static final int SD_PREVIEW_HEIGHT = 480;
    public static final int SD_OUT_LONG = 640;
    public static final int SD_OUT_SHORT = 360;
    /**
     * SD_BITRATE comes to 512000 and HD_BITRATE to 1228800.
     */
    public static final int SD_BITRATE = 500 * 1024;
    public static final int SD_FPS = 20;
    /**
     * A GOP of 40 frames at 20 fps spans 2 seconds, the same as SD_I_FRAME_INTERVAL; HD's 50
     * frames at 25 fps also span 2.
     */
    public static final int SD_GOP = 40;
    public static final int SD_I_FRAME_INTERVAL = 2;
    public static final int HD_PREVIEW_WIDTH = 1280;
    public static final int HD_PREVIEW_HEIGHT = 720;
    public static final int HD_OUT_LONG = 1280;
    public static final int HD_OUT_SHORT = 720;
    public static final int HD_BITRATE = 1200 * 1024;
    public static final int HD_FPS = 25;
    public static final int HD_GOP = 50;
    public static final int HD_I_FRAME_INTERVAL = 2;

    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public String liveId;
    public String liveName;
    public String liveState;
    public String groupId;
    public String creatorUsername;
    public String creatorName;
    public String mobile;
    public String account;
    public String intro;
    /**
     * Defaults such as "1" for save and shareRight and "0" for the counters hold until a reply
     * overrides them.
     */
    public String save = "1";
    public String shareRight = "1";
    public String anonymousWatch;
    public String resource;
    public String reserveId;
    public String liveAnchor;
    public String deviceId;
    public String definition = "FHD";
    public int orientation;
    public String likeCount = "0";
    public String viewerCount = "0";
    public String msgNum = "0";
    public String startTime;
    public String endTime;
    public String lengthTime;
    public String pushUrl;
    public String playUrl;
    public String recordUrl;
    public String webUrl;
    public String commentRoomId;
    public String commentEnabled;
    /**
     * AtomicBoolean lets these flags be read and flipped from different threads without locking.
     */
    public AtomicBoolean memoVisible = new AtomicBoolean(false);
    public AtomicBoolean interrupted = new AtomicBoolean(false);
    public List<ViewerInfo> viewers;
    public List<ViewerInfo> noViewers;

    /** Takes every field the reply holds; absent keys keep the current value. */
    public void parse(JSONObject obj) {
        // Each optString falls back to the current value, so a partial reply updates only the keys
        // it holds.
        liveId = obj.optString("liveId", liveId);
        liveName = obj.optString("liveName", liveName);
        liveState = obj.optString("liveState", liveState);
        groupId = obj.optString("groupId", groupId);
        // The reply key "liveCreator" fills creatorUsername. Further down, "commendNum", "viewNum"
        // and "commentNum" fill likeCount, viewerCount and msgNum.
        creatorUsername = obj.optString("liveCreator", creatorUsername);
        mobile = obj.optString("mobile", creatorUsername);
        intro = obj.optString("intro", intro);
        save = obj.optString("save", save);
        shareRight = obj.optString("shareRight", shareRight);
        anonymousWatch = obj.optString("anonymousWatch", anonymousWatch);
        likeCount = obj.optString("commendNum", likeCount);
        viewerCount = obj.optString("viewNum", viewerCount);
        msgNum = obj.optString("commentNum", msgNum);
        startTime = obj.optString("startTime", startTime);
        endTime = obj.optString("endTime", endTime);
        lengthTime = obj.optString("lengthTime", lengthTime);
        pushUrl = obj.optString("pushUrl", pushUrl);
        playUrl = obj.optString("playUrl", playUrl);
        recordUrl = obj.optString("recordUrl", recordUrl);
        webUrl = obj.optString("webUrl", webUrl);
        commentRoomId = obj.optString("commentRoomId", commentRoomId);
        commentEnabled = obj.optString("commentEnabled", commentEnabled);
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPlaybackUrl() {
        return recordUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * Only the exact string "1" counts; null or any other value is not shareable.
     */
    public boolean isShareable() {
        return "1".equals(shareRight);
    }

    public long getStartTimeMillis() {
        return toMillis(startTime);
    }

    public long getEndTimeMillis() {
        return toMillis(endTime);
    }

    /** From start to end, or to now while the live runs. */
    public long getDurationMillis() {
        long start = getStartTimeMillis();
        // A start of 0 means the time was missing or unparseable, so there is nothing to measure.
        if (start == 0) {
            return 0;
        }
        long end = getEndTimeMillis();
        // With no end yet the live is still on, so the time runs to now. For example, a start of
        // 10:00:00 and an end of 11:02:05 give 3725000.
        return (end == 0 ? System.currentTimeMillis() : end) - start;
    }

    public String getStartTimeText() {
        return startTime == null ? "" : startTime;
    }

    /** Time on air as HH:mm:ss. */
    public String getLiveTime() {
        // A negative duration, when the end precedes the start, clamps to 0. For example, 3725000
        // ms gives s = 3725, printed 01:02:05; Locale.US keeps the digits ASCII.
        long s = Math.max(0, getDurationMillis() / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static long toMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            // A new formatter is made per call, and it parses in the default time zone.
            Date date = new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (Exception e) {
            // Malformed text yields 0 rather than an exception.
            return 0;
        }
    }
}
