/*
 * Draws an on/off switch and flips it on each click. The click handler calls setChecked, which
 * stores the state and redraws, and then tells the listener; a direct setChecked call redraws
 * without notifying anyone.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ralreno.oncon.R;

/**
 * An on/off switch drawn as a track with a knob: blue and knob right when on, gray and knob left
 * when off. A tap flips it and tells the listener.
 */
public class ToggleButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleButton toggleButton, boolean checked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> {
            setChecked(!checked);
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(getResources().getColor(checked ? R.color.conf_blue : R.color.conf_light_gray));
        // A corner radius of h/2 turns both ends of the track into semicircles.
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(getResources().getColor(R.color.white));
        // The knob's centre sits h/2 from the end it rests on, with a radius 3 px under half the
        // height: for h=40 and w=80 it is at x=60 when on and x=20 when off, with radius 17.
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
