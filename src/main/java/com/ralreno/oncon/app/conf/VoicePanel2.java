/*
 * Voice panel variant with a microphone description and a clickable state label. Tapping the label
 * clicks the control panel's mute button, and setControlPannel sets both texts and the label's
 * selected state from the panel's micEnabled.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.ConfInfo;

public class VoicePanel2 extends VoicePanelBase {
    public VoicePanel2(Context context) {
        super(context);
    }

    public VoicePanel2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoicePanel2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VoicePanel2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initViews() {
        super.initViews();
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_voice_panel2, this);
        micStateDesc = (TextView) findViewById(R.id.mic_state_desc);
        micState = (TextView) findViewById(R.id.mic_state);
        // Does nothing until setControlPannel has stored a panel.
        micState.setOnClickListener(v -> {
            if (null == controlPannel) {
                return;
            }
            controlPannel.muteBtn.performClick();
        });
    }

    /**
     * Both fields must stay without initializers, because initViews assigns them inside the super
     * constructor and an initializer would reset them to null.
     */
    public TextView micStateDesc;
    public TextView micState;

    @Override
    public void setConf(ConfInfo conf) {
        super.setConf(conf);
    }

    @Override
    public void setControlPannel(ControlPannelBase controlPannel) {
        // The texts reflect micEnabled only at this call and are not refreshed by this class
        // later; controlPannel must not be null, since it is read right after being stored.
        super.setControlPannel(controlPannel);
        micStateDesc.setText(controlPannel.micEnabled ? R.string.app_conf_clicked_to_finish : R.string.app_conf_your_mic_muted);
        micState.setText(controlPannel.micEnabled ? R.string.app_conf_speaking : R.string.app_conf_clicked_to_speak);
        micState.setSelected(controlPannel.micEnabled);
    }
}
