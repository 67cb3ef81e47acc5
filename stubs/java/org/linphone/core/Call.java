// Stand-in for linphone's org.linphone.core.Call (the SIP stack cannot run here): a call that the core
// placed and its state as the core reports it; its camera switch does nothing, as no video is sent.
package org.linphone.core;

public class Call {

    public enum State {
        Idle, OutgoingInit, OutgoingProgress, OutgoingRinging, IncomingReceived, Connected, StreamsRunning,
        Paused, Error, End, Released
    }

    /** Set by the core as it reports each state. */
    State state = State.Idle;
    private final CallParams params = new CallParams();
    private final Core core;
    private final Address remoteAddress;

    Call(Core core, Address remoteAddress) {
        this.core = core;
        this.remoteAddress = remoteAddress;
    }

    public String getRemoteAddressAsString() {
        return remoteAddress.asString();
    }

    /** Hangs up: the core reports End, then Released. */
    public int terminate() {
        return core.terminate(this);
    }

    public CallParams getCurrentParams() {
        return params;
    }

    public State getState() {
        return state;
    }

    /** The stand-in sends no video, so there is no camera to switch. */
    public void enableCamera(boolean enabled) {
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
