// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): a type the observer and factory calls name.
package org.webrtc;

public class AudioSource {
    /** Frees the source; this host captures no audio, so there is nothing to stop. */
    public void dispose() {
    }
}
