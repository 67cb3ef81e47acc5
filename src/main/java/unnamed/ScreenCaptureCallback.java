package unnamed;

/**
 * Hears a screen capture: its opening (0 is success) and its write errors.
 */
public interface ScreenCaptureCallback {
    void onOpen(int errorCode);

    void write(int errorCode);
}
