// Stand-in for the native screen recorder library (screenrecorderrtmp): the RTMP sender's connection events.
package unnamed;

public interface SenderListener {
    /** 0 when the connection opened, else the failure code. */
    void onOpen(int errorCode);

    /** 9 when a frame could not be written; fps is the rate sent during the last second. */
    void onWriteError(int errorCode, int fps);

    void onClose(int code);
}
