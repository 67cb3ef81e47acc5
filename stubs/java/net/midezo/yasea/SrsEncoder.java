// Stand-in for yasea's SrsEncoder: only the shared encoder settings that the app sets and reads.
package net.midezo.yasea;

public class SrsEncoder {
    public static int vPrevWidth = 640;
    public static int vPrevHeight = 360;
    public static int vPortraitWidth = 360;
    public static int vPortraitHeight = 640;
    public static int vLandscapeWidth = 640;
    public static int vLandscapeHeight = 360;
    public static int vOutWidth = 360;
    public static int vOutHeight = 640;
    public static int VFPS = 24;
    public static int VGOP = 48;
    public static int vBitrate = 1200 * 1024;
    public static int I_FRAME_INTERVAL = 2;
}
