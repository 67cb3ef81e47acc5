// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): the video encoder factory.
package org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context context, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
