// Stand-in for linphone's in-call screen callback (org.linphone.call): the SIP stack asks the
// screen to refresh its call controls.
package org.linphone.call;

public interface CallActivityInterface {
    void resetCallControlsHidingTimer();

    void refreshInCallActions();
}
