package unnamed;

/**
 * Results of a screen share: the connection opening, write failures and publishing errors.
 */
public interface ScreenCaptureCallback {
    void onOpen(int errorCode);

    void write(int errorCode);

    /** A publishing error that restarts the share; nothing to do by default. */
    default void onError(int errorCode) {
    }
}
