// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): an SDP text with its type.
package org.webrtc;

public class SessionDescription {

    public enum Type { OFFER, PRANSWER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
