package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Shows the likes given from this screen; each press adds one. */
@SuppressLint("AppCompatCustomView")
public class PressLikeView extends TextView {

    public int likes;

    public PressLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void addLike() {
        likes++;
        setText("+" + likes);
    }
}
