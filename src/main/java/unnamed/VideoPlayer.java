package unnamed;

import android.view.SurfaceView;
import android.view.View;

/**
 * A member tile's player (RTMP or WebRTC), as VideoView drives it.
 */
public interface VideoPlayer {
    void setupPlayer();

    void play(String url);

    /** True unless url is already being played. */
    boolean needsNewUrl(String url);

    boolean isPlaying();

    void start();

    void pause();

    void resume();

    void stop();

    SurfaceView getSurfaceView();

    void showSurface();

    void hideSurface();

    void bringSurfaceToTop();

    void setLoading(View loadingView);

    void setHead(View headView);

    void setScaleEnabled(boolean enabled);

    void setVideoOnClickListener(View.OnClickListener clickListener);

    String getPlayState();
}
