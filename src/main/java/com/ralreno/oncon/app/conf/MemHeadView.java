/*
 * Builds a vertical, centred column entirely in code: a square head image with a default picture,
 * a call-state strip half as wide that stays hidden until shown, and a name text in the panel's
 * text colour.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * A tile's head: the member's head image, the in-call mark under it and a name line.
 */
public class MemHeadView extends LinearLayout {
    /**
     * Public so callers can set the image, show the call mark and fill the name after
     * construction.
     */
    public HeadImageView headImage;
    public View callStateView;
    public TextView nameView;

    public MemHeadView(Context context) {
        this(context, null);
    }

    public MemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // One size drives both the head and the call strip's width: 240 px gives a 240 by 240 head
        // and a strip 120 px wide.
        int size = getResources().getDimensionPixelSize(R.dimen.dp80);
        headImage = new HeadImageView(context);
        headImage.setImageResource(R.drawable.app_conf_mem_head);
        addView(headImage, new LayoutParams(size, size));
        callStateView = new View(context);
        callStateView.setBackgroundResource(R.drawable.app_conf_mem_status_calling);
        // Starts GONE, so it takes no space in the column until a caller makes it visible.
        callStateView.setVisibility(GONE);
        addView(callStateView, new LayoutParams(size / 2, getResources().getDimensionPixelSize(R.dimen.dp20)));
        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.app_conf_mem_pannel_text_color));
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
