/*
 * Ends the orientation change once the camera opens. It notifies the caller's callback if there is
 * one and publishes the saved url when willEncode is set. Last, it clears starting so that
 * setScreenOrientation accepts calls again.
 */
package unnamed;

public class StartDoneCallback implements CameraController.OpenCallback {
    public final StartEncodeRunnable encodeRunnable;

    public StartDoneCallback(StartEncodeRunnable encodeRunnable) {
        this.encodeRunnable = encodeRunnable;
    }

    @Override
    public void onOpened() {
        if (null != encodeRunnable.owner.callback) {
            encodeRunnable.owner.callback.onOpened();
        }
        if (encodeRunnable.owner.willEncode) {
            encodeRunnable.owner.rtmpPublisher.startPublish(encodeRunnable.owner.url);
        }
        encodeRunnable.owner.rtmpPublisher.starting.set(false);
    }
}
