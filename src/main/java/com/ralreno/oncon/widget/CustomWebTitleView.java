package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar of a screen shown inside the app's pages.
 */
public class CustomWebTitleView extends TextView {

    public CustomWebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
