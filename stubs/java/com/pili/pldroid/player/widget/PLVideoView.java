// Stand-in for the PLDroid player SDK's video view (com.pili.pldroid.player.widget): no media can be
// decoded here, so it keeps the path and options it is given, tracks whether it plays, shows the
// cover and buffering views until playback starts, and reports the connection and the start to the info listener.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;

/**
 * Keeps the path, options and play state and fakes what playback would report. start() hides the
 * cover and buffering views and sends the connected and first-frame info at once, where the SDK
 * does this as the stream really connects and renders.
 */
public class PLVideoView extends FrameLayout {

    /** Info code: the first video frame is shown. */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    /** Info code: the stream's server is connected. */
    public static final int MEDIA_INFO_CONNECTED = 200;

    private final SurfaceView surfaceView;
    private View bufferingView;
    private View coverView;
    private String videoPath;
    private boolean playing;
    private boolean looping;
    private int aspectRatio;
    public AVOptions options;
    public PLOnInfoListener infoListener;
    public PLOnErrorListener errorListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setBufferingIndicator(View view) {
        bufferingView = view;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        errorListener = l;
    }

    /**
     * This listener and the completion, frame, audio-frame and size listeners are dropped here,
     * unlike the SDK, which calls them during playback.
     */
    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) {
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
    }

    public void setOnVideoFrameListener(PLOnVideoFrameListener l) {
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener l) {
    }

    /**
     * Looping is only stored: this view never reaches an end to replay, unlike the SDK.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void start() {
        playing = videoPath != null;
        if (playing) {
            if (coverView != null) {
                coverView.setVisibility(GONE);
            }
            if (bufferingView != null) {
                bufferingView.setVisibility(GONE);
            }
            if (infoListener != null) {
                infoListener.onInfo(MEDIA_INFO_CONNECTED, 0);
                infoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        playing = false;
    }

    // Members the conference tiles use.

    public PLOnPreparedListener preparedListener;
    private boolean paused;

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs);
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener l) {
    }

    public PlayerState getPlayerState() {
        if (playing) {
            return PlayerState.PLAYING;
        }
        return paused ? PlayerState.PAUSED : PlayerState.IDLE;
    }

    public void pause() {
        paused = playing;
        playing = false;
    }

    /** Bits per second of the video; nothing is decoded here. */
    public long getVideoBitrate() {
        // This view always gives 0, unlike the SDK, which reports the measured rate of the stream.
        return 0;
    }

    public Long getHttpBufferSize() {
        return 0L;
    }

    public void setZOrderOnTop(boolean onTop) {
        surfaceView.setZOrderOnTop(onTop);
    }

    public void setZOrderMediaOverlay(boolean overlay) {
        surfaceView.setZOrderMediaOverlay(overlay);
    }
}
