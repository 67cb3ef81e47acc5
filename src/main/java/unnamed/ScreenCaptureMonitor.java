package unnamed;

/**
 * Tells the conference screen that system screen capture stopped on its own.
 */
public class ScreenCaptureMonitor {
    public interface Listener {
        void onStop();
    }

    private static Listener listener;

    public static void setListener(Listener l) {
        listener = l;
    }

    public static void notifyStop() {
        if (listener != null) {
            listener.onStop();
        }
    }
}
