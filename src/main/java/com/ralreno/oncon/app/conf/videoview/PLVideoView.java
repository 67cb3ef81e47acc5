/*
 * A live-stream view on the Pili player widget that implements VideoPlayer. setupPlayer must run
 * first: it sets stream options, attaches the logging and reporting listeners, puts a
 * ScaleTouchListener on the surface and creates the first StreamStats. play stores the URL and
 * calls start, which opens a fresh stats record and launches a watchdog thread that reports stats
 * every 60 seconds until stop. Stats are also reported when the player signals a connection and on
 * each error, and every report starts a new record. An empty url field marks the stopped state,
 * turning pause, stop and resume into no-ops.
 */
package com.ralreno.oncon.app.conf.videoview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import java.util.concurrent.atomic.AtomicBoolean;

import net.midezo.yasea.Constants;

import org.json.JSONObject;

import unnamed.ScaleTouchListener;
import unnamed.StatsReporter;
import unnamed.StreamStats;
import unnamed.VideoPlayer;

public class PLVideoView extends com.pili.pldroid.player.widget.PLVideoView implements VideoPlayer{
    public static String TAG = PLVideoView.class.getSimpleName();
    /**
     * Message codes for ViewHandler; the info listener sends MSG_HIDE_VIEWS once a connection is
     * signalled.
     */
    public final static int MSG_HIDE_VIEWS = 1001;
    public final static int MSG_SHOW_VIEWS = 1002;
    public View headView;
    public View loadingView;
    /**
     * Current stream URL, set by play and cleared to "" by stop.
     */
    public String url;
    /**
     * Created with the no-argument Handler constructor, so messages run on the thread that built
     * the view, and view visibility is changed there.
     */
    public ViewHandler handler = new ViewHandler();
    /**
     * watchdogStarted keeps a second watchdog thread from being created; watchdogRunning is the
     * loop condition that stop clears.
     */
    public AtomicBoolean watchdogStarted = new AtomicBoolean(false);
    public Thread watchdogThread;
    public AtomicBoolean watchdogRunning = new AtomicBoolean(false);
    public ScaleTouchListener touchListener;

    /**
     * Last info code seen; a repeated code is neither logged nor acted on again.
     */
    public int lastInfoCode;

    /**
     * 播放状态监听
     */
    public PLOnInfoListener infoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            if (what != lastInfoCode) {
                lastInfoCode = what;
                Log.e(TAG, "OnInfo, what = " + what + ", extra = " + extra+";url="+url);
                // Because of the change check above, the connection is reported only when the code
                // switches to MEDIA_INFO_CONNECTED, not on every repeat.
                if(what == MEDIA_INFO_CONNECTED){
                    // An empty result string marks a successful connection in the report.
                    reportResult("");
                    handler.sendEmptyMessage(MSG_HIDE_VIEWS);
                }
            }
        }
    };

    /**
     * 播放出错监听
     */
    public PLOnErrorListener errorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            // The listener returns true for every code except -3.
            boolean ret=true;
            // e.g. {"path":<current url>,"code":-2}
            String errorJson = buildErrorJson(errorCode);
            Log.error(TAG, "onError:"+errorJson);
            reportResult(errorJson);
            switch (errorCode) {
                case -3:
                    ret=false;
                    break;
                case -2:
                    // For -2 the view restarts itself; start opens a new stats record and leaves
                    // an already running watchdog alone.
                    start();
                    break;
                default:
                    break;
            }
            return ret;
        }
    };

    /**
     * 播放完毕监听
     */
    public PLOnCompletionListener completionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            Log.e(TAG, "Play Completed !");
        }
    };

    /**
     * 缓冲更新监听
     */
    public PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(int percent) {
            Log.e(TAG, "onBufferingUpdate: " + percent + "%");
        }
    };

    /**
     * 视频尺寸变化监听
     */
    public PLOnVideoSizeChangedListener videoSizeListener = new PLOnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Frame and size logging is gated on Constants.canLog so these frequent callbacks cost
            // nothing when logging is off.
            if (Constants.canLog()) {
                Log.verbose(TAG, "onVideoSizeChanged: width = " + width + ", height = " + height);
            }
        }
    };

    /**
     * 视频帧数据监听
     */
    public PLOnVideoFrameListener videoFrameListener = new PLOnVideoFrameListener() {
        @Override
        public void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts) {
            if (Constants.canLog()) {
                Log.verbose(TAG, "onVideoFrameAvailable: " + size + ", " + width + " x " + height + ", " + format + ", " + ts);
            }
        }
    };



    /**
     * 准备好播放监听
     */
    public PLOnPreparedListener preparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int preparedTime) {
            Log.e(TAG, "onPrepared, preparedTime = " + preparedTime+";url="+url);
        }
    };

    /**
     * 音频帧数据监听
     */
    public PLOnAudioFrameListener audioFrameListener = new PLOnAudioFrameListener() {
        @Override
        public void onAudioFrameAvailable(byte[] data, int size, int sampleRate, int channels, int format, long ts) {
            if (Constants.canLog()) {
                Log.verbose(TAG, "onAudioFrameAvailable: " + size + ", " + sampleRate + ", " + channels + ", " + format + ", " + ts);
            }
        }
    };


    /**
     * Record for the current reporting interval; replaced after each report and set up first by
     * setupPlayer, so reporting needs setupPlayer to have run.
     */
    public StreamStats stats;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs on the handler's thread and toggles the loading and head views together, skipping
     * either one that is null.
     */
    public class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_VIEWS:
                    if(loadingView!=null){
                        loadingView.setVisibility(View.GONE);
                    }
                    if(headView!=null){
                        headView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_SHOW_VIEWS:
                    if(loadingView!=null){
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if(headView!=null){
                        headView.setVisibility(View.VISIBLE);
                    }
            }
        }
    }

    @Override
    public void play(String url) {
        // The path is set before url is stored, so start's createStats tags the record with the
        // new URL.
        this.setVideoPath(url);
        this.url=url;
        start();
    }

    /**
     * Fills the time, bitrate and buffer fields, files the result under
     * "meeting_videostream_read", sends it and opens a new record. Synchronized with reportStats
     * and createStats so player callbacks and the watchdog thread never interleave on stats.
     */
    private synchronized void reportResult(String result){
        stats.reportTime=System.currentTimeMillis();
        stats.bitrate= String.valueOf(getVideoBitrate());
        stats.extraInfo="";
        stats.bufferSize=getHttpBufferSize().toString();
        stats.setResult("meeting_videostream_read", result);
        StatsReporter.report(stats);
        createStats();
    }

    private String buildErrorJson(int code){
        JSONObject json=new JSONObject();
        // If a put fails, the error is logged and whatever was added so far is returned.
        try {
            json.put("path",this.url);
            json.put("code",code);
        } catch (Throwable e) {
            Log.exception(e);
        }
        return json.toString();
    }

    @Override
    public boolean needsNewUrl(String url) {
        PlayerState currentState=getPlayerState();
        boolean reopen=true;
        if(url.equals(this.url) && (currentState==PlayerState.PREPARING || currentState==PlayerState.PREPARED || currentState==PlayerState.PLAYING || currentState==PlayerState.RECONNECTING || currentState==PlayerState.PLAYING_CACHE)){
            reopen=false;
        }
        Log.d("PLVideoView.needChangeVideoPlayUrl.result="+reopen+";url="+url+";state="+currentState+";path="+this.url);
        return reopen;
    }

    /**
     * Periodic report with an empty result and duration -1, unlike reportResult, which reports a named
     * result.
     */
    private synchronized void reportStats(){
        stats.reportTime=System.currentTimeMillis();
        stats.bitrate= String.valueOf(getVideoBitrate());
        stats.extraInfo="";
        stats.bufferSize=getHttpBufferSize().toString();
        stats.setResult("","");
        stats.duration=-1;
        StatsReporter.report(stats);
        createStats();
    }

    /**
     * Starts a new record tagged with the current URL; every report ends by calling this, so
     * intervals follow one another.
     */
    private synchronized void createStats(){
        stats=new StreamStats("rtmp");

        stats.begin("meeting_videostream_read", this.url,url);
    }

    private void startWatchdog() {
        // compareAndSet lets only one thread run per start/stop cycle, however often start is
        // called.
        if (watchdogStarted.compareAndSet(false, true)) {
            watchdogThread = new Thread() {
                public void run() {
                    try {
                        // 每60秒上报一次播放统计
                        while (watchdogRunning.get()) {
                            // Sleeping before reporting puts the first periodic report 60 seconds
                            // after the start.
                            Thread.sleep(60000);
                            reportStats();
                        }
                    } catch (InterruptedException e) {

                    } catch (Throwable e) {
                        Log.exception(e);
                    }

                }
            };
            // Set before the thread starts so the loop condition already holds on its first check.
            watchdogRunning.set(true);
            createStats();
            watchdogThread.start();
        }
    }

    private void stopWatchdog() {
        if(watchdogThread!=null){
            watchdogRunning.set(false);
            // Interrupting wakes the sleep, and the InterruptedException handler ends the thread
            // without logging.
            watchdogThread.interrupt();
            // Clearing this lets the next start create a fresh watchdog thread.
            watchdogStarted.set(false);
        }
    }

    @Override
    public void setupPlayer() {
        AVOptions options = new AVOptions();

        options.setString("dns-server","127.0.0.1");
        options.setInteger("mediacodec", 0);
        options.setInteger("live-streaming", 1);
        options.setInteger("fast-open", 1);
        options.setInteger("open-retry-times", 5);
        options.setInteger("log-level", Constants.LOG_LIVE_LIB);
        options.setInteger("timeout", 5000);

        options.setInteger("cache-buffer-duration", 500);
        options.setInteger("max-cache-buffer-duration", 4000);

        this.setAVOptions(options);
        setOnInfoListener(infoListener);
        setOnPreparedListener(preparedListener);
        setOnVideoSizeChangedListener(videoSizeListener);
        setOnBufferingUpdateListener(bufferingListener);
        setOnCompletionListener(completionListener);
        setOnErrorListener(errorListener);
        setOnVideoFrameListener(videoFrameListener);
        setOnAudioFrameListener(audioFrameListener);
        setLooping(false);
        setDisplayAspectRatio(1);

        // The same listener handles scaling and clicks on the surface; setScaleEnabled and
        // setVideoOnClickListener change its fields.
        touchListener = new ScaleTouchListener(getSurfaceView());
        getSurfaceView().setOnTouchListener(touchListener);
        stats = new StreamStats("rtmp");
    }



    @Override
    public SurfaceView getSurfaceView() {
        return super.getSurfaceView();
    }

    @Override
    public void showSurface() {
        getSurfaceView().setVisibility(VISIBLE);
    }

    @Override
    public void hideSurface() {
        getSurfaceView().setVisibility(INVISIBLE);
    }


    @Override
    public void setLoading(View loadingView) {
        setBufferingIndicator(loadingView);
    }

    @Override
    public void setHead(View headView) {
        setCoverView(headView);
    }

    @Override
    public void bringSurfaceToTop() {
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }

    @Override
    public void setScaleEnabled(boolean enabled) {
        // Needs setupPlayer to have run, since touchListener is used without a null check; the
        // surface layout is also reset to fill its parent.
        touchListener.scaleEnabled =enabled;
        getSurfaceView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getSurfaceView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void setVideoOnClickListener(View.OnClickListener clickListener) {
        // The null check lets a click listener be set before setupPlayer without failing, though
        // it is then dropped.
        if(touchListener!=null){
            touchListener.clickListener =clickListener;
        }
    }

    @Override
    public String getPlayState() {
        return getPlayerState().toString();
    }

    @Override
    public void start() {
        Log.info(TAG, "start");
        // A record is opened before every start, including restarts from the error listener, so
        // each attempt is reported separately.
        createStats();
        super.start();
        startWatchdog();
    }


    @Override
    public void pause() {
        // Ignored when no URL is set, that is before play or after stop.
        if (!TextUtils.isEmpty(url)) {
            super.pause();
        }
    }

    @Override
    public void stop() {
        if (!TextUtils.isEmpty(url)) {
            Log.d("PLVideoView.stop.path="+url);
            // Clearing the url field and the R.id.url tag makes later pause, stop and resume do
            // nothing until play is called again.
            stopPlayback();
            setTag(R.id.url, "");
            url = "";
            stopWatchdog();
        }
    }



    @Override
    public void resume() {
        if (!TextUtils.isEmpty(url)) {
            // Resuming sets the stored path again and calls start, so the stream is reopened and a
            // new stats record begins rather than continuing the paused one.
            this.setVideoPath(url);
            start();
        }
    }
}
