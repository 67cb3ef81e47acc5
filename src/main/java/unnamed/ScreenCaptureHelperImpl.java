package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import net.brivora.screenrecorder.tools.screenTools;

/**
 * Takes the user's answer to the capture request and shares the screen with the conference's
 * publisher: over WebRTC through ScreenPublisher when the conference pushes so, else over RTMP
 * through screenTools, both to the conference's stream (ConfInfo.getStreamUrl). The publisher's
 * open and write results reach the callback on the main thread.
 */
public class ScreenCaptureHelperImpl extends ScreenCaptureHelper {

    /** Reported by onOpen when the user refused the capture. */
    public static final int ERROR_REFUSED = 1;
    /** Reported by onOpen when the system handed out no projection. */
    public static final int ERROR_NO_PROJECTION = 2;

    public ScreenCaptureCallback callback;
    public MediaProjection projection;
    /** The WebRTC share, or null. */
    public ScreenPublisher rtcPublisher;
    /** The RTMP share, or null. */
    public screenTools rtmpTools;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Resizes the RTMP share's recorder on each rotation that ScreenChangeService broadcasts. */
    private screenTools.ScreenChangeReceiver rotationReceiver;

    public ScreenCaptureHelperImpl(Context context, ConfInfo confInfo, ScreenCaptureCallback callback) {
        super(context, confInfo);
        this.callback = callback;
    }

    @Override
    public void setProjection(MediaProjection projection) {
        if (projection == null) {
            callback.onOpen(ERROR_NO_PROJECTION);
            return;
        }
        if (confInfo.isRtc()) {
            this.projection = projection;
            watchStop(projection);
            rtcPublisher = new ScreenPublisher(context, confInfo, callback);
            rtcPublisher.setProjection(projection);
        } else {
            super.setProjection(projection);
        }
    }

    @Override
    public void startPublish(MediaProjection projection) {
        this.projection = projection;
        watchStop(projection);
        rtmpTools = new screenTools(context);
        rtmpTools.setOpenCallback(code -> main.post(() -> callback.onOpen(code)));
        rtmpTools.setWriteCallback(code -> main.post(() -> callback.write(code)));
        rtmpTools.start(projection, confInfo.getStreamUrl());
        rotationReceiver = new screenTools.ScreenChangeReceiver();
        ContextCompat.registerReceiver(context, rotationReceiver, new IntentFilter("android.intent.action.SCREENBROADCAST"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** The user may stop the capture from the system; the conference screen then ends the share. */
    private void watchStop(MediaProjection projection) {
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
    }

    @Override
    public void release() {
        if (rtcPublisher != null) {
            // It stops the projection too.
            rtcPublisher.release();
            rtcPublisher = null;
        } else if (rtmpTools != null) {
            context.unregisterReceiver(rotationReceiver);
            beforeRelease();
            rtmpTools.stop();
            rtmpTools = null;
            afterRelease(context);
        } else if (projection != null) {
            projection.stop();
        }
        projection = null;
    }
}
