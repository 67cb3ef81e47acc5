package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

/**
 * Takes the user's answer to the capture request: on consent it gets the projection and reports
 * the capture open, otherwise it reports the refusal.
 */
public class ScreenCaptureHelperImpl extends ScreenCaptureHelper {

    /** Reported by onOpen when the user refused the capture. */
    public static final int ERROR_REFUSED = 1;

    public ScreenCaptureCallback callback;
    public MediaProjection projection;

    public ScreenCaptureHelperImpl(Context context, ConfInfo confInfo, ScreenCaptureCallback callback) {
        super(context, confInfo);
        this.callback = callback;
    }

    @Override
    public void startPublish(MediaProjection projection) {
        this.projection = projection;
        // The user may stop the capture from the system; the conference screen then ends the share.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                ScreenCaptureMonitor.notifyStop();
            }
        }, null);
    }

    @Override
    public void onCaptureResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onOpen(ERROR_REFUSED);
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        setProjection(manager.getMediaProjection(resultCode, data));
        callback.onOpen(0);
    }

    @Override
    public void release() {
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
