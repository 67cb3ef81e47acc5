// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): a video source that counts the frames and bytes captured while started
// and sends each frame on the connection that carries it.
package org.webrtc;

import java.io.DataOutputStream;
import java.io.IOException;

public class VideoSource {
    volatile boolean started;
    volatile long frames;
    volatile long bytes;
    /** The connection's ICE link while connected: one record a frame, its size (this host has no encoder). */
    volatile DataOutputStream transport;

    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            started = success;
        }

        @Override
        public void onCapturerStopped() {
            started = false;
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (started) {
                VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();
                frames++;
                int size = buffer.getWidth() * buffer.getHeight() * 3 / 2;
                bytes += size;
                buffer.release();
                DataOutputStream out = transport;
                if (out != null) {
                    try {
                        synchronized (out) {
                            out.writeInt(size);
                        }
                    } catch (IOException ignored) {
                        // the connection's watcher reports the loss
                    }
                }
            }
        }
    };

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    /** Frees the source: it counts no frames after this. */
    public void dispose() {
        started = false;
    }
}
