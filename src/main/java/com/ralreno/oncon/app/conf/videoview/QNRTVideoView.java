/*
 * Holds a SurfaceView filling the frame and tracks play state as a url plus a playing flag. play
 * stores the url and calls start, which counts any non-empty url as playing and hides the loading
 * and head views if they were set. setupPlayer must run before setScaleEnabled, which uses the
 * touch listener without a null check.
 */
package com.ralreno.oncon.app.conf.videoview;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralreno.core.util.Log;

import unnamed.ScaleTouchListener;
import unnamed.VideoPlayer;

/**
 * A member tile's WebRTC player. The RTC pull itself is outside code that cannot run here, so a
 * url being played counts as showing its first frame: the head and loading views are hidden.
 */
public class QNRTVideoView extends FrameLayout implements VideoPlayer {
    public static final String TAG = "QNRTVideoView";
    public SurfaceView surfaceView;
    public View headView;
    public View loadingView;
    public String url = "";
    public boolean playing = false;
    public ScaleTouchListener touchListener;

    public QNRTVideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupPlayer() {
        touchListener = new ScaleTouchListener(surfaceView);
        surfaceView.setOnTouchListener(touchListener);
    }

    @Override
    public void play(String url) {
        Log.d(TAG, "play " + url);
        this.url = url;
        start();
    }

    @Override
    public boolean needsNewUrl(String url) {
        // A new url is needed unless this exact url is already playing: the same url while playing
        // gives false, and a different url, or any url after pause or stop, gives true.
        return !(playing && url.equals(this.url));
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void start() {
        // An empty url leaves playing false, so resume after stop shows nothing; the head and
        // loading views are only hidden here, never shown again.
        playing = !TextUtils.isEmpty(url);
        if (playing) {
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            if (headView != null) {
                headView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void stop() {
        playing = false;
        // Clearing the url, unlike pause, keeps a later resume idle until play is called again.
        url = "";
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void showSurface() {
        surfaceView.setVisibility(VISIBLE);
    }

    @Override
    public void hideSurface() {
        surfaceView.setVisibility(INVISIBLE);
    }

    @Override
    public void bringSurfaceToTop() {
        // Both calls take effect only if made before the surface view is attached to its window.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
    }

    @Override
    public void setLoading(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void setHead(View headView) {
        this.headView = headView;
    }

    @Override
    public void setScaleEnabled(boolean enabled) {
        touchListener.scaleEnabled = enabled;
    }

    @Override
    public void setVideoOnClickListener(View.OnClickListener clickListener) {
        // Guarded because the listener exists only after setupPlayer; a click listener set before
        // that is dropped.
        if (touchListener != null) {
            touchListener.clickListener = clickListener;
        }
    }

    @Override
    public String getPlayState() {
        return playing ? "PLAYING" : "IDLE";
    }
}
