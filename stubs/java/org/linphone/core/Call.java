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
}
