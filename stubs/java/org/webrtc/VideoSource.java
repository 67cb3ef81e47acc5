// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): a video source that counts the frames and bytes captured while started.
package org.webrtc;

public class VideoSource {
    volatile boolean started;
    volatile long frames;
    volatile long bytes;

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
                bytes += buffer.getWidth() * buffer.getHeight() * 3L / 2;
                buffer.release();
            }
        }
    };

    public CapturerObserver getCapturerObserver() {
        return observer;
    }
}
