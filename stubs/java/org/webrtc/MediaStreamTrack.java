// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): a sending track, video or audio.
package org.webrtc;

public class MediaStreamTrack {
    public final String id;
    public final String kind;
    public volatile boolean disposed;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public void dispose() {
        disposed = true;
    }
}
