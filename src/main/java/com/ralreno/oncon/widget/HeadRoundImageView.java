/*
 * Shows a contact's head picture clipped to an oval that fills the view (a circle when the view is
 * square), falling back to the default head drawable when no picture is stored.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.HeadBitmapData;

/**
 * A contact's head picture clipped to a circle; the default head when none is stored.
 */
public class HeadRoundImageView extends ImageView {

    public HeadRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // With clipping on, drawing is cut to this oval, taken from the view's current
                // width and height.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    public void setMobile(String mobile) {
        Bitmap bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(mobile);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(R.drawable.app_conf_mem_head);
        }
    }
}
