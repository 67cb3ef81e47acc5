// Stand-in for linphone's org.linphone.core.Core (the SIP stack cannot run here): holds the current
// call, the mic switch and the video windows that the app hands it.
package org.linphone.core;

public class Core {

    private Call currentCall;
    private boolean micEnabled = true;
    private Object previewWindow;
    private Object videoWindow;

    public Call getCurrentCall() {
        return currentCall;
    }

    public void setCurrentCall(Call call) {
        currentCall = call;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public void enableMic(boolean enabled) {
        micEnabled = enabled;
    }

    public void setNativePreviewWindowId(Object window) {
        previewWindow = window;
    }

    public void setNativeVideoWindowId(Object window) {
        videoWindow = window;
    }

    /** The address for a number or URI as typed, e.g. "3*confId*callerId". */
    public Address interpretUrl(String url) {
        return url == null ? null : new Address(url.trim());
    }
}
