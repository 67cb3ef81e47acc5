// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): an audio track.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, "audio");
    }
}
