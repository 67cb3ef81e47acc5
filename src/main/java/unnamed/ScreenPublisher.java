/*
 * Shares the device screen as a live stream. ScreenCapture encodes frames from a MediaProjection,
 * and the encoder listener hands each frame to an RTCPublisher that pushes to the configured URL.
 * PublisherCallback keeps the publish state, info and error text, reports errors to StreamStats,
 * and drives the retry path in restartPublish, which posts a delayed reconnect on the handler. The
 * frame size lives in FrameData's static fields, which both the capture start and the orientation
 * listener use. release tears down the publisher, recorder and projection in that order, between
 * the superclass's before and after hooks.
 */
package unnamed;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.text.TextUtils;

import com.qiniu.droid.rtplayer.QNSize;
import com.ralreno.core.util.Log;
import com.ralreno.webrtc.publisher.RTCPublishError;
import com.ralreno.webrtc.publisher.RTCPublisher;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.brivora.screenrecorder.tools.screenTools;

/**
 * Captures the screen with ScreenCapture and pushes its frames through RTCPublisher; the
 * connection is restarted only after error codes 20001, 20004 and 20006.
 */
public class ScreenPublisher extends ScreenCaptureHelper{

    public ConfInfo config;
    public RTCPublisher publisher;
    public ScreenCapture recorder;
    public MediaProjection mediaProjection;
    public StreamStats reporter;
    public AtomicInteger publishState = new AtomicInteger(0);
    public QNSize videoSize;
    public StatsSummary sessionInfo;
    public String errorMessage;
    public AtomicBoolean stopping = new AtomicBoolean(false);
    public ScreenCaptureCallback captureCallback;
    public Runnable retryRunnable;
    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be built
     * on a thread that has one; retries run on that thread.
     */
    public Handler handler = new Handler();
    public EncoderListener frameListener;
    /** Set once the share first publishes. */
    public boolean opened;

    /**
     * Removes only the last posted retry if it is still pending; a retry already running is
     * unaffected.
     */
    private void cancelConnectRetry() {
        Log.d("cancelConnHandler");
        if (handler != null) {
            if (retryRunnable != null) {
                handler.removeCallbacks(retryRunnable);
            }
        }
    }

    @Override
    public void release() {
        super.beforeRelease();
        // Each step has its own try, so a failure in one still lets the others run and the
        // references be cleared.
        if(publisher != null){
            try{
                publisher.stopPublish();
            }catch (Throwable e){
                Log.e(e);
            }
        }
        if(recorder != null){
            try{
                recorder.release();
            }catch (Throwable e){
                Log.e(e);
            }
        }
        if(mediaProjection != null){
            try {
                mediaProjection.stop();
            }catch (Throwable e){
                Log.e(e);
            }
        }
        publisher = null;
        recorder = null;
        mediaProjection = null;
        super.afterRelease(context);
    }
    /**
     * The publisher is created eagerly at the end of the constructor, and the listeners built
     * before it call it once frames or size changes arrive.
     */
    public ScreenPublisher(Context context, ConfInfo confInfo, ScreenCaptureCallback screenCaptureCallback){
        super(context, confInfo);
        this.config = confInfo;
        this.captureCallback = screenCaptureCallback;
        this.reporter = new StreamStats();
        this.frameListener = new EncoderListener() {
            @Override
            public void onEncoded(FrameData recordData, int channel) {
                if(recordData != null){
                    // Null results from the encoder are skipped; otherwise the frame field goes to
                    // the current publisher.
                    publisher.pushFrame(recordData.frame);
                }
            }
        };
        // The static FrameData size is updated first, so a recorder started later uses the new
        // dimensions.
        orientationListener = new OrientationListener() {
            @Override
            public void onScreenSizeChanged(int width, int height) {
                FrameData.videoWidth = width;
                FrameData.videoHeight = height;
                publisher.setVideoSize(FrameData.videoWidth, FrameData.videoHeight);
                publisher.setVideoParams(FrameData.videoWidth, FrameData.videoHeight);
            }
        };
        publisher = new RTCPublisher(context);
        publisher.setPublisherListener(new PublisherCallback());
    }

    public String getPublishUrl(){
        String url = config.getStreamUrl();
        Log.d(url);
        return url;
    }

    public void restartPublish() {
        if (stopping.get()) {
            Log.d("restartrtmp.willEnd");
            return;
        }
        if(publisher == null){
            Log.d("restartrtmp.mPublisher is null");
            return;
        }
        // The current push is stopped and any pending retry removed before a new one is posted, so
        // at most one retry waits at a time.
        publisher.stopPublish();
        cancelConnectRetry();
        // The lambda is kept in retryRunnable so cancelConnectRetry can remove it; the attempt
        // runs 5000 ms later.
        handler.postDelayed(retryRunnable = () -> {
            try {

                if (stopping.get()) {
                    Log.d("willEnd");
                    return;
                }
                String publishUrl = getPublishUrl();
                if (TextUtils.isEmpty(publishUrl)) {
                    Log.d("url is null");
                    return;
                }
                if (NetUtil.isNetworkAvailable(context)) {
                    publisher.startPush(publishUrl);
                } else {
                    Log.d("no net");
                    // Without a network the attempt is posted again, giving another 5 second wait,
                    // until the network returns or stopping is set.
                    restartPublish();
                }
            }catch (Throwable e){
                Log.e(e);
            }
        }, 5000);
    }

    @Override
    public void startPublish(MediaProjection mediaProjection){
        this.mediaProjection = mediaProjection;
        // The size is read from the FrameData statics, which the orientation listener may have
        // changed.
        recorder = new ScreenCapture(
                frameListener,
                FrameData.videoWidth,
                FrameData.videoHeight,
                800*1024,
                1,
                mediaProjection);
        // The recorder is started before pushing begins, and the publisher is given the same size
        // as the recorder.
        recorder.start();
        publisher.setVideoSize(FrameData.videoWidth, FrameData.videoHeight);
        publisher.setVideoParams(FrameData.videoWidth, FrameData.videoHeight);
        publisher.startPush(getPublishUrl());
        // Records the stream start under the same event name that onError uses.
        reporter.recordStream("meeting_videostream_upload", screenTools.rtmpUrl, reportParams());
    }

    public static final Object LOCK = new Object();

    public class PublisherCallback implements RTCPublisher.PublisherListener {

        @Override
        public void onStateChanged(int state) {
            publishState.set(state);
            // The first time the share publishes, the listener hears that it opened.
            if (state == RTCPublisher.STATE_PUBLISHING && !opened && captureCallback != null) {
                opened = true;
                captureCallback.onOpen(0);
            }
        }

        @Override
        public void onInfo(int id, Object data) {
            Log.i("info: " + id + ", " + data);
            // Only ids 5 and 2 are kept, cast to a StatsSummary and a QNSize; other ids are only
            // logged.
            if (id == 5) {
                sessionInfo = (StatsSummary) data;
            } else if (id == 2) {
                videoSize = (QNSize)data;
            }
        }

        @Override
        public void onError(RTCPublishError error) {
            errorMessage = error.message;
            String errInfo = error.code + ":" + error.message;
            Log.d(errInfo);
            // Every error is recorded and reported before the code decides between retrying and
            // the open callback.
            reporter.record("meeting_videostream_upload", reportParams(errInfo));
            StatsReporter.report(reporter);
            // Only these three codes notify the listener and restart; any other error before the
            // share opened (a refused stream) is the listener's open error, and later only reported.
            if (error.code == 20001 ||
                    error.code == 20004 ||
                    error.code == 20006) {
                if(captureCallback != null){
                    captureCallback.onError(error.code);
                }
                restartPublish();
            } else if (!opened && publisher != null && captureCallback != null) {
                captureCallback.onOpen(error.code);
            }
        }
    }
}
