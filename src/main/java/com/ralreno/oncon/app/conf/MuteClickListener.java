/*
 * Handles taps on the mute button. Under forced mute a muted non-host is sent to raise a hand
 * instead. A visitor or a user with an active call toggles and reports the mic. Without a call,
 * the tap starts a SIP call or moves registration forward.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.oncon.R;

public class MuteClickListener
        extends ControlPannelBase.ThrottledClickListener
{
    @Override
    public void onClick(View view) {
        if (isThrottled(view)) {
            return;
        }
        if (!owner.controller.isReady()) {
            return;
        }
        boolean isHost = owner.controller.isSelfHost();
        // Under forced mute, hosts and already-unmuted users pass through, so muting stays
        // possible. Only unmuting by a non-host is blocked.
        if (owner.conference.isForceMute()) {
            if (isHost) {
            } else {
                if (owner.micEnabled) {
                } else {
                    owner.controller.promptRaiseHand();
                    return; // 全体禁言时非主持人不能直接打开麦克风
                }
            }
        }
        // Visitor mode toggles the mic directly, and toggleMicAndNotify first moves the user to
        // SIP audio.
        if (owner.conference.isVisitorMode()) {
            owner.toggleMicAndNotify();
            return;
        }
        if (owner.controller.isCallActive()) {
            owner.toggleMicAndNotify();
        } else {
            // Without an active call, the tap starts a call when registered, shows a toast while
            // registering, re-registers after a failure, and registers otherwise.
            if (owner.controller.isRegOk()) {
                owner.controller.startSipCall();
            } else if (owner.controller.isRegProgress()) {
                owner.controller.showToast(R.string.sipcall_conf_registering);
            } else if (owner.controller.isRegFailed()) {
                owner.controller.showToast(R.string.sipcall_conf_registering);
                owner.controller.reRegister();
            } else {
                owner.controller.showToast(R.string.sipcall_conf_registering);
                owner.controller.register();
            }
        }
    }

    public MuteClickListener(ControlPannelBase owner) {
        owner.super();
        this.owner = owner;
    }

    private final ControlPannelBase owner;
}
