// Stand-in for linphone's org.linphone.core.CallParams (the SIP stack cannot run here).
package org.linphone.core;

public class CallParams {

    private boolean videoEnabled;

    public boolean videoEnabled() {
        return videoEnabled;
    }

    public void enableVideo(boolean enabled) {
        videoEnabled = enabled;
    }
}
