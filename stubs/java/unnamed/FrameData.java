// Stand-in for the native screen recorder library (screenrecorderrtmp): one captured frame (NV21), and the capture size that all captures share.
package unnamed;

public class FrameData {
    public static int videoWidth = 540;
    public static int videoHeight = 960;
    public final byte[] frame;

    public FrameData(byte[] frame) {
        this.frame = frame;
    }
}
