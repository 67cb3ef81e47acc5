/*
 * Screen-sharing flow shared by subclasses. onCaptureResult turns the user's capture consent into
 * a MediaProjection. setProjection then registers the rotation listener, starts
 * ScreenChangeService and hands the projection to the subclass's startPublish. Teardown runs from
 * stop to the subclass's release; in ScreenCaptureHelperImpl's RTMP path, release calls
 * beforeRelease and afterRelease to undo the listener and the service.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import com.ralreno.oncon.app.conf.screenshare.receiver.ScreenChangeReceiver;
import com.ralreno.oncon.app.conf.screenshare.service.ScreenChangeService;

import org.json.JSONObject;

/**
 * Shares the screen of a conference once the user has allowed capture. While sharing,
 * orientationListener hears the screen size after each rotation (through ScreenChangeService).
 */
public abstract class ScreenCaptureHelper {
    public Context context;
    public ConfInfo confInfo;
    public OrientationListener orientationListener;

    public ScreenCaptureHelper(Context context, ConfInfo confInfo) {
        this.context = context;
        this.confInfo = confInfo;
    }

    public abstract void startPublish(MediaProjection mediaProjection);

    public abstract void release();

    /** The user's answer to the capture request; anything but RESULT_OK shares nothing. */
    public void onCaptureResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // getMediaProjection needs the exact resultCode and Intent that the consent screen
        // returned.
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        setProjection(manager.getMediaProjection(resultCode, data));
    }

    public void setProjection(MediaProjection projection) {
        if (projection == null) {
            return;
        }
        if (orientationListener != null) {
            // listeners is a static collection, so this listener stays registered until
            // beforeRelease removes it.
            ScreenChangeReceiver.listeners.add(orientationListener);
        }
        // The service that reports rotations is started before publishing begins.
        context.startService(new Intent(context, ScreenChangeService.class));
        startPublish(projection);
    }

    public void stop() {
        release();
    }

    public void beforeRelease() {
        ScreenChangeReceiver.listeners.remove(orientationListener);
    }

    public void afterRelease(Context context) {
        // Stops the service that setProjection started, using the context that is passed in.
        context.stopService(new Intent(context, ScreenChangeService.class));
    }

    public String reportParams() {
        return reportParams("");
    }

    public String reportParams(String error) {
        try {
            // Builds, for example, {"confId":"c1","error":""}. A null confInfo gives an empty
            // confId, and any JSON failure returns an empty string.
            return new JSONObject().put("confId", confInfo == null ? "" : confInfo.confId)
                    .put("error", error).toString();
        } catch (Exception e) {
            return "";
        }
    }
}
