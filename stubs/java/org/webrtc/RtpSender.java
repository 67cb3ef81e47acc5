// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): the sender of one track on a connection.
package org.webrtc;

public class RtpSender {
    final MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }
}
