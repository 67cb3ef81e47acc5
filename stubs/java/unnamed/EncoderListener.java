// Stand-in for the native screen recorder library (screenrecorderrtmp): receives each captured frame.
package unnamed;

public interface EncoderListener {
    void onEncoded(FrameData frame, int errorCode);
}
