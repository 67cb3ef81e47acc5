/*
 * Holds what every camera publisher shares: the context, the preview surface, the publish address,
 * the conference and a StreamStats. It declares the camera and publishing operations that each
 * subclass implements. Its two payload builders turn the conference id, the address and one extra
 * value into a JSON string.
 */
package unnamed;

import android.content.Context;
import android.view.SurfaceView;

import org.json.JSONObject;

/**
 * A camera publisher of a conference: RtmpPublisher over RTMP, RtcStreamController over WebRTC.
 */
public abstract class BasePublisher {
    public Context context;
    public SurfaceView surfaceView;
    /**
     * Starts empty rather than null, so a payload built before it is set carries an empty url.
     */
    public String url = "";
    public ConfInfo conference;
    public StreamStats eventLogger = new StreamStats();

    public BasePublisher(Context context, SurfaceView surfaceView) {
        this.context = context;
        this.surfaceView = surfaceView;
    }

    public void setConference(ConfInfo conference) {
        this.conference = conference;
    }

    public abstract void startCamera(CameraController.OpenCallback callback);

    public abstract void startPublish(String url);

    public abstract void stopPublish();

    /** Camera stopped and reopened in the new orientation; publishing restarts with url when reencode. */
    public abstract void setScreenOrientation(int orientation, boolean reencode, String url, CameraController.OpenCallback callback);

    public abstract void setPreviewSize(int width, int height);

    public abstract void setVideoSize(int width, int height);

    /** Width and height of the published video. */
    public abstract int[] getOutputSize();

    public abstract String getUrl();

    public abstract void switchCamera();

    public abstract void pause();

    public abstract void resume();

    public abstract void release();

    public String buildStartPayload(String desc) {
        return payload("desc", desc);
    }

    public String buildErrorPayload(String error) {
        return payload("error", error);
    }

    /**
     * With no conference, confId is empty, and a null value becomes the text "null". An exception
     * while building the JSON gives the empty string.
     */
    private String payload(String key, String value) {
        try {
            return new JSONObject().put("confId", conference == null ? "" : conference.confId)
                    .put("url", url).put(key, String.valueOf(value)).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
