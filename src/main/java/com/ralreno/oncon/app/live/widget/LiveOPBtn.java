/*
 * A TextView that centres its label. Its only constructor takes an AttributeSet, so it is created
 * from layout XML.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A labelled button of the live control bars. */
@SuppressLint("AppCompatCustomView")
public class LiveOPBtn extends TextView {

    public LiveOPBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
