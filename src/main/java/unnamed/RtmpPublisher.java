/*
 * Drives a StreamPublisher for RTMP streaming and tracks the connection in state, which only the
 * RtmpClient callbacks update. Encoder and client errors go through handleError into restart,
 * which queues one startPublish with the saved url on restartHandler. stopPublisher sets stopped
 * and empties url, so restarts that are checked or queued later give up. setScreenOrientation
 * chains a stop through StartAfterStop to StartEncodeRunnable and StartDoneCallback, which
 * reorient, reopen the camera and optionally publish again. The starting flag keeps those chains
 * from overlapping.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.midezo.yasea.SrsEncodeHandler;

public class RtmpPublisher extends BasePublisher {
    public static final String TAG = "RtmpPublisher";
    public StreamPublisher publisher;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_PUBLISHING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_IDLE = 5;
    public static final int STATE_ERROR = 6;
    /**
     * Read by startPublish, which refuses a new start while this is CONNECTING, CONNECTED or
     * PUBLISHING.
     */
    public AtomicInteger state = new AtomicInteger(STATE_IDLE);
    /**
     * True from stopPublisher until startPublish passes its state check. restart and a queued
     * restart both return early while it is true.
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Keeps setScreenOrientation calls from overlapping. It is cleared only in
     * StartDoneCallback.onOpened, so later calls are ignored until the camera reports open.
     */
    public AtomicBoolean starting = new AtomicBoolean(false);
    public Handler restartHandler;
    /**
     * The restart last queued, kept so cancelRestart can remove it. Only one is queued at a time.
     */
    public Runnable pendingRestart;
    /**
     * StartAfterStop posts the camera restart through this handler.
     */
    public Handler callbackHandler;

    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one. The beauty filter is chosen from the current filter setting.
     */
    @SuppressWarnings("deprecation")
    public RtmpPublisher(Context context, SurfaceView surfaceView) {
        super(context, surfaceView);
        BeautyFilter filter = ConfRecordStore.getBeautyFilter(MyApplication.getInstance().settings.getFilterSetting());
        publisher = new StreamPublisher(surfaceView, filter);
        // encodeListener and rtmpListener are field initializers, which run before this
        // constructor body, so they are already set here.
        publisher.setEncodeHandler(new SrsEncodeHandler(encodeListener));
        publisher.setRtmpClient(new RtmpClient(rtmpListener));
        publisher.setEnabled(true);
        restartHandler = new Handler();
        callbackHandler = new Handler();
    }


    @Override
    public void setPreviewSize(int width, int height) {
        publisher.setPreviewSize(width, height);
    }

    @Override
    public void pause() {
        Log.print(TAG, "pause");
        publisher.pause();
    }

    @Override
    public void release() {
        Log.print(TAG, "release");
        publisher.release();
    }

    @Override
    public void resume() {
        Log.print(TAG, "resume");
        publisher.resume();
    }

    @Override
    public void stopPublish() {
        // A null listener means nothing follows once the stop completes.
        stopPublisher(null);
    }


    @Override
    public void switchCamera() {
        Log.print(TAG, "switchCamera");
        publisher.switchCamera();
    }


    /**
     * 5s后重新推流
     */
    public void restart() {
        // No restart is queued after an explicit stop, without a publisher, or without a network
        // connection.
        if (stopped.get()) {
            Log.print(TAG, "restartrtmp.willEnd");
            return;
        }
        if (publisher == null) {
            Log.print(TAG, "restartrtmp.mPublisher is null");
            return;
        }
        if (!NetUtil.isNetworkAvailable(this.context)) {
            Log.print(TAG, "restartrtmp.no net");
            return;
        }
        // Drops any listener left by stopPublisher, so a pending orientation change is not resumed
        // by this stream's stop.
        publisher.setStreamListener(null);
        // Removing the previous restart first keeps a single restart queued. Repeated errors push
        // the restart back to 5000 ms after the latest one.
        cancelRestart();
        pendingRestart = () -> {
            try {
                // This is rechecked at run time because stopPublisher may run during the delay: it
                // sets stopped and empties url.
                if (stopped.get() || TextUtils.isEmpty(url)) {
                    Log.print(TAG, "restartrtmp.willEnd or url is null");
                    return;
                }
                startPublish(url);
            } catch (Throwable t) {
                Log.printStack(t);
            }
        };
        restartHandler.postDelayed(pendingRestart, 5000);
    }

    /**
     * Does nothing until a restart has been queued.
     */
    private void cancelRestart() {
        Log.print(TAG, "cancelRtmpHandler");
        if (restartHandler != null && pendingRestart != null) {
            restartHandler.removeCallbacks(pendingRestart);
        }
    }

    @Override
    public int[] getOutputSize() {
        // The array is width first, then height.
        return new int[]{publisher.getWidth(), publisher.getHeight()};
    }

    @Override
    public void setVideoSize(int width, int height) {
        publisher.setVideoSize(width, height);
    }

    @Override
    public void startPublish(String url) {
        Log.print(TAG, "start.url:" + url);
        // STOPPED, IDLE and ERROR all allow a start. That lets a restart proceed after a
        // disconnect or an error.
        if (state.get() == STATE_CONNECTING || state.get() == STATE_CONNECTED || state.get() == STATE_PUBLISHING) {
            return;
        }
        // Saved before publishing so that restart can reuse it.
        this.url = url;
        stopped.compareAndSet(true, false);
        publisher.startPublish(url);
    }

    @Override
    public void setScreenOrientation(int orientation, boolean willEncode, String url, CameraController.OpenCallback callback) {
        if (starting.compareAndSet(false, true)) {
            Log.printMessage("orientation:" + orientation + ",willEncode:" + willEncode);
            // The url passed in is kept in StartAfterStop, because stopPublisher empties this.url.
            stopPublisher(new StartAfterStop(this, orientation, callback, willEncode, url));
        }
    }

    public void stopPublisher(StreamPublisher.StreamListener listener) {
        Log.print(TAG, "stop");
        // stopped is set and url emptied before stopPublish. If stopping triggers onRtmpStopped,
        // and through it handleError and restart, that restart returns at once.
        stopped.compareAndSet(false, true);
        url = "";
        // The listener is attached before the stop begins, so it is already in place when the stop
        // completes.
        publisher.setStreamListener(listener);
        publisher.stopPublish();
        cancelRestart();
    }

    @Override
    public void startCamera(CameraController.OpenCallback callback) {
        Log.print(TAG, "startCamera");
        publisher.startCamera(callback);
    }

    public SrsEncodeHandler.SrsEncodeListener encodeListener = new SrsEncodeHandler.SrsEncodeListener() {

        @Override
        public void onNetworkWeak() {
            Log.print(TAG, "onNetworkWeak");
        }

        @Override
        public void onNetworkResume() {
            Log.print(TAG, "onNetworkResume");
        }

        // Messages saying the stream is already connected or already exists are only logged: no
        // state change and no restart. String.valueOf turns a null message into "null", so indexOf
        // never sees null.
        @Override
        public void onEncodeIllegalArgumentException(IllegalArgumentException t) {
            if (String.valueOf(t.getMessage()).indexOf("Already connected to RTMP server") > -1 ||
                    String.valueOf(t.getMessage()).indexOf("Current stream object has existed") > -1) {
                Log.printWithCause(TAG, "onEncodeIllegalArgumentException:" + t.getMessage(), t);
                return;
            }
            Log.printWarning(TAG, "onEncodeIllegalArgumentException");
            state.set(STATE_ERROR);
            handleError(t);
        }

        // Restarts without changing state.
        @Override
        public void onEncodeThrowable(Throwable t) {
            Log.printWarning(TAG, "onEncodeThrowable");
            handleError(t);
        }
    };

    /**
     * Exceptions from restart are logged so that the failure event is still recorded. A null
     * cause, sent on disconnect or stop, restarts without recording anything.
     */
    private void handleError(Throwable t) {
        try {
            restart();
        } catch (Throwable throwable) {
            Log.printStack(throwable);
        }
        if (null != t) {
            eventLogger.record("meeting_videostream_upload", buildErrorPayload(t.getMessage()));
            StatsReporter.report(eventLogger);
        }
    }

    public RtmpClient.RtmpListener rtmpListener = new RtmpClient.RtmpListener() {
        @Override
        public void onRtmpDisconnected() {
            // IDLE lets the queued restart's startPublish go ahead.
            state.set(STATE_IDLE);
            Log.print(TAG, "onRtmpDisconnected");
            handleError(null);
        }

        @Override
        public void onRtmpConnecting(String desc) {
            state.set(STATE_CONNECTING);
            Log.print(TAG, "onRtmpConnecting:" + desc);
            // Records the start of the upload event under the publisher's stream id.
            eventLogger.recordStream("meeting_videostream_upload", publisher.streamId, buildStartPayload(desc));
        }

        @Override
        public void onRtmpAudioPublishing() {

        }

        @Override
        public void onRtmpStopped() {
            // The restart attempt returns early when the stop came from stopPublisher, since
            // stopped is then true.
            state.set(STATE_STOPPED);
            Log.print(TAG, "onRtmpStopped");
            handleError(null);
        }

        @Override
        public void onRtmpConnected(String desc) {
            state.set(STATE_CONNECTED);
            Log.print(TAG, "onRtmpConnected:" + desc);
        }

        @Override
        public void onRtmpPublishing() {
            state.set(STATE_PUBLISHING);
        }

        @Override
        public void onRtmpSocketException(SocketException e) {
            Log.print(TAG, "onRtmpSocketException");
            state.set(STATE_ERROR);
            handleError(e);
        }

        @Override
        public void onRtmpIOException(IOException e) {

            Log.print(TAG, "onRtmpIOException");
            state.set(STATE_ERROR);
            handleError(e);
        }

        @Override
        public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
            Log.print(TAG, "onRtmpIllegalArgumentException");
            state.set(STATE_ERROR);
            handleError(e);
        }

        @Override
        public void onRtmpIllegalStateException(IllegalStateException e) {
            // Uses the same already-connected filter as onEncodeIllegalArgumentException, but logs
            // at notice level.
            if (String.valueOf(e.getMessage()).indexOf("Already connected to RTMP server") > -1 ||
                    String.valueOf(e.getMessage()).indexOf("Current stream object has existed") > -1) {
                Log.printNotice(TAG, "onRtmpIllegalStateException:" + e.getMessage());
                return;
            }
            Log.print(TAG, "onRtmpIllegalStateException");
            state.set(STATE_ERROR);
            handleError(e);
        }

        @Override
        public void onThrowable(Throwable e) {
            Log.print(TAG, "onThrowable");
            state.set(STATE_ERROR);
            handleError(e);
        }

        @Override
        public void onRtmpFpsChanged(double value) {
        }

        @Override
        public void onRtmpBitrateChanged(double value) {
        }

        @Override
        public void onRtmpAudioBitrateChanged(double value) {
        }
    };

    @Override
    public String getUrl() {
        // This is the empty string after stopPublisher.
        return url;
    }
}
