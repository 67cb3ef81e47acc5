// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): a video track fed by a video source.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    final VideoSource source;

    VideoTrack(String id, VideoSource source) {
        super(id, "video");
        this.source = source;
    }
}
