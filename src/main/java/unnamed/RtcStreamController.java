/*
 * Implements BasePublisher by delegating camera, capture and streaming calls to an RTCPublisher
 * and tracking its callbacks. The stopped flag and url are shared by startPublish, stopPublish and
 * the retry task. startPublish clears stopped and records the url; stopPublish sets stopped,
 * empties url and cancels any pending retry; a retry gives up when either one says the stream has
 * ended. The listener keeps the latest publisher state, which startPublish checks to avoid pushing
 * twice.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.qiniu.droid.rtplayer.QNSize;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.webrtc.publisher.RTCPublishError;
import com.ralreno.webrtc.publisher.RTCPublisher;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps an RTCPublisher. Selected publisher errors schedule a reconnect attempt 5 seconds later,
 * repeating while there is no network, until stop is called.
 */
public class RtcStreamController extends BasePublisher {
    public RTCPublisher publisher;
    public String errorMessage;
    public StatsSummary mediaInfo;
    public QNSize videoSize;
    /**
     * Created without a Looper argument, so it posts to the thread that constructed this object,
     * and retryTask runs there.
     */
    public Handler handler = new Handler();
    public Runnable retryTask;
    /**
     * Last state reported by the publisher; starts at 0.
     */
    public AtomicInteger state = new AtomicInteger(0);
    public AtomicBoolean stopped = new AtomicBoolean(false);

    public RtcStreamController(Context context, SurfaceView cameraSurface) {
        super(context, cameraSurface);
        BeautyFilter filter = ConfRecordStore.getBeautyFilter(MyApplication.getInstance().settings.getFilterSetting());
        publisher = new RTCPublisher(cameraSurface, filter);
        publisher.setPublisherListener(new PublisherListener());

    }


    /**
     * Removes the current retryTask; restart calls this before replacing it, so an older retry is
     * never left queued.
     */
    private void cancelConnectionHandler() {
        Log.d("cancelConnHandler");
        if (handler != null && retryTask != null) {
            handler.removeCallbacks(retryTask);
        }
    }

    @Override
    public int[] getOutputSize() {
        // The returned array is {width, height}.
        return new int[]{publisher.getWidth(),
                publisher.getHeight()};
    }

    @Override
    public void setPreviewSize(int width , int height) {
        publisher.setPreviewSize(width , height);
    }

    @Override
    public void pause() {
        Log.d("pause");
        publisher.pause();
    }

    @Override
    public void release() {
        Log.d("release");
        publisher.release();
    }

    @Override
    public void resume() {
        Log.d("resume");
        publisher.resume();
    }

    @Override
    public void stopPublish() {
        Log.d("stop");
        // Set before the publisher is stopped, so a retry that runs in the meantime sees it and
        // exits.
        stopped.compareAndSet(false, true);
        url = "";
        publisher.stopPublish();
        publisher.stopCapture();
        cancelConnectionHandler();
    }

    @Override
    public void switchCamera() {
        Log.d("switchCamera");
        publisher.switchCamera();
    }

    public void restart() {

        // Example: after stopPublish, an error that would trigger a reconnect schedules nothing
        // because stopped is true.
        if (stopped.get()) {
            Log.d("restartrtmp.willEnd");
            return;
        }
        if (publisher == null) {
            Log.d("restartrtmp.mPublisher is null");
            return;
        }
        // The current push is stopped and any earlier pending retry is removed, so at most one
        // retry is queued.
        publisher.stopPublish();

        cancelConnectionHandler();

        retryTask = () -> {
            try {
                if (stopped.get()) {
                    Log.d("willEnd");
                    return;
                }
                if (TextUtils.isEmpty(url)) {
                    Log.d("url is null");
                    return;
                }
                // Without network this calls restart again, which posts a fresh retry 5 s
                // later. This repeats until the network returns or stopped is set.
                if (NetUtil.isNetworkAvailable(context)) {
                    startPublish(url);
                } else {
                    Log.d("no net");
                    restart();
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        };
        handler.postDelayed(retryTask, 5 * 1000);
    }

    @Override
    public void setVideoSize(int width, int height) {
        publisher.setVideoSize(width, height);
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void setScreenOrientation(int orientation, boolean reencode, String url, CameraController.OpenCallback callback) {
        Log.d("setScreenOrientation.orientation:" + orientation + ",willEncode:" + reencode);
        // Capture is stopped and restarted so the new orientation takes effect; the callback fires
        // before encoding restarts.
        publisher.stopCapture();
        publisher.setDisplayOrientation(context, orientation);
        publisher.startCapture();
        if (callback != null)
            callback.onOpened();
        if (reencode)
            publisher.startEncoding();
    }

    @Override
    public void startPublish(String url) {
        Log.d("start.url:" + url);
        // state values come from the publisher's state callback
        if (state.get() == RTCPublisher.STATE_PUBLISHING ||
                state.get() == RTCPublisher.STATE_CONNECTED) {
            return;
        }
        // Reached only when the publisher is neither publishing nor connected, so a retry or a
        // repeated call while live changes neither url nor the push.
        this.url = url;
        // Clears a previous stop, so later errors can trigger reconnects again.
        stopped.compareAndSet(true, false);
        publisher.startPush(url);
        eventLogger.recordStream("meeting_videostream_upload", url, buildStartPayload(""));
    }

    @Override
    public void startCamera(CameraController.OpenCallback callback) {
        Log.d("startCamera");
        publisher.startCamera(callback);
    }

    public class PublisherListener implements RTCPublisher.PublisherListener {

        @Override
        public void onStateChanged(int newState) {
            // Stored atomically because startPublish reads it, possibly from another thread.
            state.set(newState);
        }

        @Override
        public void onInfo(int infoCode, Object extra) {
            Log.info("info: "+infoCode+", "+extra);
            // extra is cast to the type that matches the code; other codes are only logged.
            if (infoCode == 5) {
                mediaInfo = (StatsSummary) extra;
            } else if (infoCode == 2) {
                videoSize = (QNSize) extra;
            }
        }

        @Override
        public void onError(RTCPublishError error) {
            errorMessage = error.message;
            String desc = error.code + ":" + error.message;
            Log.d(desc);
            // Every error is logged and reported, whether or not it leads to a reconnect.
            eventLogger.record("meeting_videostream_upload", buildErrorPayload(desc));
            StatsReporter.report(eventLogger);

            // these error codes trigger a delayed reconnect
            switch (error.code) {
                case 20001:
                case 20004:
                case 20006:
                    // restart stops the current push and schedules the retry; other codes leave
                    // the publisher as it is.
                    restart();
                    break;
            }
        }
    }

}
