// Stand-in for the native screen recorder library (screenrecorderrtmp): the screen capture. It hands a frame of the
// capture size to the listener at 15 frames a second; the JVM host has no screen to read, so
// each frame is a uniform grey NV21 picture.
package unnamed;

import android.media.projection.MediaProjection;

import java.util.Arrays;

public class ScreenCapture {
    private static final int FRAME_RATE = 15;
    private final EncoderListener listener;
    private final MediaProjection projection;
    private volatile int width;
    private volatile int height;
    private volatile boolean running;

    public ScreenCapture(EncoderListener listener, int width, int height, int bitrate, int dpi, MediaProjection projection) {
        this.listener = listener;
        this.width = width;
        this.height = height;
        this.projection = projection;
    }

    public void start() {
        running = true;
        new Thread(() -> {
            while (running) {
                byte[] nv21 = new byte[width * height * 3 / 2];
                Arrays.fill(nv21, (byte) 128);
                listener.onEncoded(new FrameData(nv21), 0);
                try {
                    Thread.sleep(1000 / FRAME_RATE);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "ScreenCapture").start();
    }

    public void resize(SizeListener sizeListener, int width, int height) {
        this.width = width;
        this.height = height;
        sizeListener.onSizeChanged(width, height);
    }

    public void release() {
        running = false;
    }
}
