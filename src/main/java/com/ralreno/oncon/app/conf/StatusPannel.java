package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The conference's status line over the video.
 */
public class StatusPannel extends LinearLayout {
    public StatusPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
