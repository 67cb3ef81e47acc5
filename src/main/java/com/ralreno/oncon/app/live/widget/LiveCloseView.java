/*
 * An ImageView that closes the screen it is on. Every constructor adds a click listener that casts
 * the view's context to Activity and calls finish. The view must therefore be created with an
 * Activity context: any other context type throws ClassCastException on the first click.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@SuppressLint("AppCompatCustomView")
public class LiveCloseView extends ImageView {

    public LiveCloseView(Context context) {
        super(context);
        initClickListener();
    }

    /**
     * All four constructors call this, so the view closes the Activity whether it is built in code
     * or inflated from XML.
     */
    private void initClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }


    public LiveCloseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public LiveCloseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCloseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initClickListener();
    }
}
