/*
 * Voice panel that inflates its layout during construction and shows one memo line. When the
 * conference is voice sharing the memo names the sharing member; otherwise it shows a fixed memo
 * text.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.ConfInfo;
import unnamed.ConfMember;

public class VoicePanel extends VoicePanelBase {
    public VoicePanel(Context context) {
        super(context);
    }

    public VoicePanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoicePanel(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VoicePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs from the VoicePanelBase constructor, before this class's field initializers.
     */
    @Override
    public void initViews() {
        super.initViews();
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_voice_panel, this);
        memoText = (TextView) findViewById(R.id.voice_memo);
    }

    /**
     * Must stay without an initializer: initViews assigns it during the super constructor, and an
     * initializer would reset it to null afterwards.
     */
    public TextView memoText;

    @Override
    public void setConf(ConfInfo conf) {
        super.setConf(conf);
        // conf must not be null. The sharer's display name gets one space on each side before
        // formatting, and a sharer not found in conf gives an empty name.
        if (conf.isVoiceSharing()) {
            ConfMember member = conf.getMember(conf.shareMobile);
            String name = member == null ? "" : (" " + member.getDisplayName() + " ");
            memoText.setText(getResources().getString(R.string.app_conf_voice_share_memo, name));
        } else {
            memoText.setText(R.string.app_conf_voice_memo);
        }
    }
}
