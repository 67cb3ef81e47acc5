// Stand-in for linphone's org.linphone.core.Call (the SIP stack cannot run here): a call and its state.
package org.linphone.core;

public class Call {

    public enum State {
        Idle, OutgoingInit, OutgoingProgress, OutgoingRinging, IncomingReceived, Connected, StreamsRunning,
        Paused, Error, End, Released
    }

    private State state = State.Idle;
    private boolean cameraEnabled;
    private final CallParams params = new CallParams();
    private final String remoteAddress;

    public Call(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteAddressAsString() {
        return remoteAddress;
    }

    public CallParams getCurrentParams() {
        return params;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public boolean cameraEnabled() {
        return cameraEnabled;
    }

    public void enableCamera(boolean enabled) {
        cameraEnabled = enabled;
    }

    /** The stand-in records no sound: the quiet end of the dB scale. */
    public float getRecordVolume() {
        return -45f;
    }

    public float getMutedRecordVolume() {
        return -45f;
    }

    /** Call quality from 0 (none) to 5 (best); a stand-in call in progress counts as good. */
    public float getCurrentQuality() {
        return state == State.StreamsRunning ? 4f : 0f;
    }
}
