// Stand-in for the conference's yasea camera publisher (SrsPublisher under another name): the
// preview surface, output size, pause and a listener told when a stop has completed.
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import net.midezo.yasea.SrsCameraView;
import net.midezo.yasea.SrsPublisher;

public class StreamPublisher extends SrsPublisher {

    public interface StreamListener {
        void onStoped();
    }

    public final BeautyFilter filter;
    public String streamId = "";
    private StreamListener streamListener;
    private volatile boolean enabled;
    private volatile boolean paused;
    /** The preview surface's context: a plain SurfaceView is no SrsCameraView, yet the camera needs its Activity. */
    private final Context context;

    public StreamPublisher(SurfaceView surfaceView, BeautyFilter filter) {
        super(surfaceView instanceof SrsCameraView ? (SrsCameraView) surfaceView : null);
        this.filter = filter;
        context = surfaceView == null ? null : surfaceView.getContext();
    }

    @Override
    protected Context getContext() {
        return context;
    }

    public void setRtmpClient(RtmpClient client) {
        setRtmpHandler(client);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStreamListener(StreamListener listener) {
        streamListener = listener;
    }

    public void setPreviewSize(int width, int height) {
        setPreviewResolution(width, height);
    }

    public void setVideoSize(int width, int height) {
        setOutputResolution(width, height);
    }

    public int getWidth() {
        return outputWidth;
    }

    public int getHeight() {
        return outputHeight;
    }

    public void setOrientation(Context context, int orientation) {
        setScreenOrientation(orientation);
    }

    @Override
    public void startPublish(String url) {
        String id = Uri.parse(url).getLastPathSegment();
        streamId = id == null ? "" : id;
        super.startPublish(url);
    }

    /** The listener set at the time hears onStoped once the connection is closed. */
    @Override
    public void stopPublish() {
        super.stopPublish();
        StreamListener listener = streamListener;
        if (listener != null) {
            listener.onStoped();
        }
    }

    public void switchCamera() {
        switchCameraFace((cameraId + 1) % Camera.getNumberOfCameras());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        onDestroy();
    }

    @Override
    protected void onFrame(byte[] data) {
        if (enabled && !paused) {
            super.onFrame(data);
        }
    }
}
