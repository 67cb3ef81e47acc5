package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.ConfInfo;

/**
 * The raised-hand notice over the conference: shown when someone asks to speak, kept while the
 * conference still holds a raised hand.
 */
public class ConfRaiseHandView extends TextView {
    public ConfInfo conf;

    public ConfRaiseHandView(Context context) {
        this(context, null);
    }

    public ConfRaiseHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.app_conf_raise_hand);
        setVisibility(GONE);
    }

    public void showRaiseHand() {
        setVisibility(VISIBLE);
    }

    public void setData(ConfInfo conf) {
        this.conf = conf;
        setVisibility(conf != null && conf.handRaised ? VISIBLE : GONE);
    }
}
