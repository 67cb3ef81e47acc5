// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): results of offer and description calls.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
