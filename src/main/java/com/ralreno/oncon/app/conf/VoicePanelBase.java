/*
 * Base LinearLayout for the voice panels: each of the four constructors calls the initViews hook
 * right after super, and setConf and setControlPannel only store their arguments for subclasses to
 * use.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import unnamed.ConfInfo;

public class VoicePanelBase extends LinearLayout {
    public VoicePanelBase(Context context) {
        super(context);
        initViews();
    }

    public VoicePanelBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VoicePanelBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public VoicePanelBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Empty hook called from each constructor; subclasses inflate their layout here, which runs
     * before their own field initializers.
     */
    public void initViews() {

    }

    public ConfInfo conf;

    public void setConf(ConfInfo conf) {
        this.conf = conf;
    }

    /**
     * Null until setControlPannel is called.
     */
    public ControlPannelBase controlPannel;

    public void setControlPannel(ControlPannelBase controlPannel) {
        this.controlPannel = controlPannel;
    }
}
