/*
 * Runs on callbackHandler after the stream stops. It applies the saved orientation, then reopens
 * the camera with a StartDoneCallback to finish the change.
 */
package unnamed;

public class StartEncodeRunnable implements Runnable {
    public final StartAfterStop owner;

    public StartEncodeRunnable(StartAfterStop owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.rtmpPublisher.publisher.setOrientation(owner.rtmpPublisher.context, owner.orientation);
        owner.rtmpPublisher.startCamera(new StartDoneCallback(this));
    }
}
