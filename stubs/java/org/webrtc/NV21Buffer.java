// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): an NV21 frame that converts to I420 planes.
package org.webrtc;

public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;
    private final Runnable releaseCallback;

    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.releaseCallback = releaseCallback;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /** Copies the Y plane and splits the interleaved VU plane into U and V. */
    @Override
    public VideoFrame.I420Buffer toI420() {
        int ySize = width * height;
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        if (data.length < ySize + 2 * chroma) {
            throw new IllegalArgumentException("NV21 data too short: " + data.length + " for " + width + "x" + height);
        }
        byte[] i420 = new byte[ySize + 2 * chroma];
        System.arraycopy(data, 0, i420, 0, ySize);
        for (int i = 0; i < chroma; i++) {
            i420[ySize + chroma + i] = data[ySize + 2 * i];
            i420[ySize + i] = data[ySize + 2 * i + 1];
        }
        return new VideoFrame.I420Buffer() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public VideoFrame.I420Buffer toI420() {
                return this;
            }

            @Override
            public void release() {
            }
        };
    }

    @Override
    public void release() {
        if (releaseCallback != null) {
            releaseCallback.run();
        }
    }
}
