package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/**
 * A member's head image, looked up by mobile; the default head stands in for every member here.
 */
public class HeadImageView extends ImageView {
    public boolean showDefault = false;
    public boolean bigMode = false;
    public boolean fixedSize = false;
    public boolean customSize = false;
    public String mobile = "";

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile == null ? "" : mobile;
        setImageResource(R.drawable.app_conf_mem_head);
    }
}
