/*
 * A square TextView with white text that shows the countdown before a live session is created.
 * Every constructor applies the same fixed style. startCountDown passes this view and the caller's
 * callback to a new CreateCountDown and starts it.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;

import unnamed.ResultCallback;
import unnamed.CreateCountDown;

@SuppressLint("AppCompatCustomView")
public class LiveCreateCountDownView extends TextView {

    public CreateCountDown countDownTimer;

    public LiveCreateCountDownView(Context context) {
        super(context);
        initStyle();
    }

    /**
     * Width and height come from the same dimension, which makes the view square. The 50 text size
     * is in dip rather than sp, so it does not follow the user's font scale.
     */
    private void initStyle() {
        this.setWidth(getResources().getDimensionPixelSize(R.dimen.app_live_create_count_down_w));
        this.setHeight(getResources().getDimensionPixelSize(R.dimen.app_live_create_count_down_w));
        this.setTextColor(Color.WHITE);
        this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        this.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        this.setBackgroundResource(R.drawable.app_live_create_count_down_bg);
    }

    public LiveCreateCountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public LiveCreateCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreateCountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle();
    }

    /**
     * Each call replaces countDownTimer with a new instance; this method does not stop the
     * previous one.
     */
    public void startCountDown(ResultCallback callback) {
        countDownTimer = new CreateCountDown(this, callback);
        countDownTimer.start();
    }
}
