/*
 * Streams video over WebRTC and reports progress as state numbers. A camera-mode instance feeds
 * the camera's preview frames in through a preview callback, and the other mode takes frames from
 * pushFrame. Both go through one private gate that forwards a frame only while encoding is on and
 * the state is connected or publishing. WebRtcPublisher events arrive in the inner Events class,
 * which maps them to states and infos, and every listener call is posted to the main looper.
 * startPush must be called before frames can flow, and release when done.
 */
package com.ralreno.webrtc.publisher;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.ralreno.core.util.Log;

import unnamed.BeautyFilter;
import unnamed.CameraController;
import unnamed.EventMessage;
import unnamed.PublishConfig;
import unnamed.PublishListener;
import unnamed.PublishRequest;
import unnamed.WebRtcPublisher;

/**
 * Publishes over WebRTC through a WebRtcPublisher: the camera's preview frames (camera
 * constructor) or frames the caller pushes in. The listener hears, on the main thread, the
 * states 1 connecting, 2 connected (answer applied), 3 publishing (ICE connected), 4 stopped and
 * 6 failed; info 5 carries a StatsSummary and info 2 a QNSize.
 */
public class RTCPublisher {

    public interface PublisherListener {
        void onStateChanged(int state);

        void onInfo(int id, Object data);

        void onError(RTCPublishError error);
    }

    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_PUBLISHING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_FAILED = 6;
    private static final String TAG = "RTCPublisher";
    private static final int FRAME_RATE = 15;
    private static final long STATS_INTERVAL = 2500;

    private final WebRtcPublisher publisher;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final boolean cameraMode;
    /** Kept for the GL filter pipeline; frames go out unfiltered on this host. */
    public final BeautyFilter filter;
    private PublisherListener listener;
    /**
     * Read by the frame path and written by event handling, which may run on other threads;
     * volatile makes each write visible to them.
     */
    private volatile int state;
    private volatile boolean encoding;
    private boolean started;
    /**
     * This frame size is used only by the public pushFrame; camera frames carry the preview size
     * from CameraController instead.
     */
    private int width = 640;
    private int height = 480;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /** Publishes frames pushed in with pushFrame. */
    public RTCPublisher(Context context) {
        this(context, false, null);
    }

    /** Publishes the camera's preview shown on the surface. */
    public RTCPublisher(SurfaceView cameraSurface, BeautyFilter filter) {
        this(cameraSurface.getContext(), true, filter);
    }

    private RTCPublisher(Context context, boolean cameraMode, BeautyFilter filter) {
        this.cameraMode = cameraMode;
        this.filter = filter;
        publisher = new WebRtcPublisher(context.getApplicationContext(),
                new PublishConfig(PublishConfig.LogLevel.WARNING), new Events());
        publisher.setStatsInterval(STATS_INTERVAL);
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public void startPush(String url) {
        // The state is set before starting, so events answering the request find CONNECTING, which
        // the answer event needs before it moves to CONNECTED.
        setState(STATE_CONNECTING);
        started = true;
        encoding = true;
        publisher.start(new PublishRequest(url, true));
    }

    public void stopPublish() {
        encoding = false;
        if (started) {
            publisher.stop();
        }
    }

    public void release() {
        encoding = false;
        // Only camera mode uses the shared CameraController, so only that mode releases the
        // camera.
        if (cameraMode) {
            CameraController.getInstance().release();
        }
        publisher.release();
    }

    /** One NV21 frame of the size set by setVideoSize; dropped until the answer is applied. */
    public void pushFrame(byte[] data) {
        pushFrame(data, width, height);
    }

    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoParams(int width, int height) {
        publisher.setVideoFormat(height, width, FRAME_RATE);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPreviewSize(int width, int height) {
        CameraController.getInstance().previewWidth = width;
        CameraController.getInstance().previewHeight = height;
    }

    /** Opens the camera and starts its preview; the preview frames are published while encoding. */
    public void startCamera(CameraController.OpenCallback callback) {
        CameraController controller = CameraController.getInstance();
        // Camera frames reach the gate with the controller's preview size, so setVideoSize does
        // not apply to them; a failed open leaves the preview untouched.
        if (controller.openCamera(callback, facing)) {
            controller.getCamera().setPreviewCallback((data, camera) ->
                    pushFrame(data, controller.getPreviewWidth(), controller.getPreviewHeight()));
            startCapture();
        }
    }

    public void startCapture() {
        CameraController.getInstance().startPreview(null);
    }

    public void stopCapture() {
        CameraController.getInstance().stopPreview();
    }

    public void startEncoding() {
        encoding = true;
    }

    public void setDisplayOrientation(Context context, int orientation) {
        CameraController controller = CameraController.getInstance();
        controller.setPreviewOrientation(context, orientation);
        if (controller.isOpened()) {
            controller.getCamera().setDisplayOrientation(controller.displayOrientation);
        }
    }

    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (CameraController.getInstance().isOpened()) {
            // Reopening applies the new facing and registers the preview callback again; a camera
            // that is not open picks up the new facing on the next startCamera.
            startCamera(null);
        }
    }

    public void pause() {
        stopCapture();
    }

    public void resume() {
        startCapture();
    }

    private void pushFrame(byte[] data, int frameWidth, int frameHeight) {
        // Frames that come before the answer, after stopPublish, or after a stop or failure are
        // dropped here; the timestamp comes from the monotonic nanoTime clock.
        if (encoding && (state == STATE_CONNECTED || state == STATE_PUBLISHING)) {
            publisher.pushFrame(data, frameWidth, frameHeight, System.nanoTime());
        }
    }

    private synchronized void setState(int newState) {
        state = newState;
        // The listener is copied first, so the posted call uses the one set now even if
        // setPublisherListener changes it before the main thread runs.
        PublisherListener l = listener;
        if (l != null) {
            main.post(() -> l.onStateChanged(newState));
        }
    }

    private void info(int id, Object data) {
        PublisherListener l = listener;
        if (l != null) {
            main.post(() -> l.onInfo(id, data));
        }
    }

    /** WebRtcPublisher's events, turned into states and infos. */
    private class Events implements PublishListener {
        @Override
        public void onEvent(EventMessage message) {
            Object value = message.payload.value;
            // Event 2 (ICE connected) moves the state to publishing, 3 (answer applied) to
            // connected and 5 to stopped; 4 and 6 are passed on as infos 5 and 2 with their
            // payload.
            switch (message.id) {
                case 2:
                    setState(STATE_PUBLISHING);
                    break;
                case 3:
                    // ICE may have connected before this event arrives, or while it is checked.
                    synchronized (RTCPublisher.this) {
                        if (state == STATE_CONNECTING) {
                            setState(STATE_CONNECTED);
                        }
                    }
                    break;
                case 4:
                    info(5, value);
                    break;
                case 5:
                    setState(STATE_STOPPED);
                    break;
                case 6:
                    info(2, value);
                    break;
                default:
                    Log.d(TAG, "event " + message.id);
            }
        }

        @Override
        public void onError(RTCPublishError error) {
            // The failed state is set first, so frames stop at the gate before the error reaches
            // the listener.
            setState(STATE_FAILED);
            PublisherListener l = listener;
            if (l != null) {
                main.post(() -> l.onError(error));
            }
        }
    }
}
