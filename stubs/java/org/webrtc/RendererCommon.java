// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): renderer events.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
