// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): the video decoder factory.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context context) {
    }
}
