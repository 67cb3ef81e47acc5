/*
 * Holds the arguments of setScreenOrientation while the stream stops. When the stop is reported,
 * onStoped posts a StartEncodeRunnable to the publisher's callbackHandler, so the camera restart
 * runs on that handler's thread.
 */
package unnamed;

public class StartAfterStop implements StreamPublisher.StreamListener {
    public final RtmpPublisher rtmpPublisher;
    public final int orientation;
    public final CameraController.OpenCallback callback;
    public final boolean willEncode;
    public final String url;

    public StartAfterStop(RtmpPublisher rtmpPublisher, int orientation, CameraController.OpenCallback callback, boolean willEncode, String url) {
        this.rtmpPublisher = rtmpPublisher;
        this.orientation = orientation;
        this.callback = callback;
        this.willEncode = willEncode;
        this.url = url;
    }

    @Override
    public void onStoped() {
        rtmpPublisher.callbackHandler.post(new StartEncodeRunnable(this));
    }
}
