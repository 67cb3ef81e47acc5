/*
 * Handles taps on the speaker button. Switching the speaker on is refused while a headset is
 * connected; otherwise the speaker is toggled and the new state is shown as a toast.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.oncon.R;

public class SpeakerClickListener
        extends ControlPannelBase.ThrottledClickListener
{
    @Override
    public void onClick(View view) {
        if (isThrottled(view)) {
            return;
        }
        // Only turning the speaker on is blocked by a headset. Turning it off always proceeds.
        if (!owner.speakerOn && owner.controller.hasHeadsetConnected()) {
            owner.controller.showToast(R.string.app_conf_please_remove_audio_plugin_before_use_speaker);
            return;
        }
        ControlPannelBase.switchSpeaker(owner);
        owner.controller.showToast(owner.speakerOn ? R.string.app_conf_speaker_enabled
                : R.string.app_conf_speaker_disabled);
    }

    public SpeakerClickListener(ControlPannelBase owner) {
        owner.super();
        this.owner = owner;
    }

    private final ControlPannelBase owner;
}
