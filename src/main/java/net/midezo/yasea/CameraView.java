package net.midezo.yasea;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

/**
 * 自定义相机框
 */

public class CameraView extends FrameLayout {

    public SrsCameraView srsCameraView;
    public FocusView mFocusView;
    public int layout_width;// 相机显示宽度
    public int focus_size;  // 聚焦框长度
    public boolean firstTouch = true;
    public float firstTouchLength = 0;


    public CameraView(@NonNull Context context) {
        this(context,null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }


    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.live_camera_view,this);
        srsCameraView = findViewById(R.id.srsCameraView);
        // 聚焦控件长度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);

        layout_width = mDisplayMetrics.widthPixels;
        // The focus box side is a quarter of the screen width, so a 1080 px screen gives 270 px.
        focus_size = layout_width / 4;

        // 聚焦框
        mFocusView = new FocusView(getContext(),focus_size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mFocusView.setLayoutParams(params);
        mFocusView.setVisibility(View.INVISIBLE);
        this.addView(mFocusView);
    }


    /**
     * 聚焦框动画设置
     */
    private void setFocusViewWidthAnimation(float x, float y) {
        int width = getWidth();
        int height = getHeight();
        // Taps below the bottom of the view are ignored and show no focus box.
        if (y > height) { // 点击区域超出视图，返回
            return;
        }
        // 执行聚焦大小变化动画
        mFocusView.setVisibility(VISIBLE);
        // 不允许超过边界
        if (x < mFocusView.getWidth() / 2) {
            x = mFocusView.getWidth() / 2;
        }
        if (x > width - mFocusView.getWidth() / 2) {
            x = width - mFocusView.getWidth() / 2;
        }
        if (y < mFocusView.getWidth() / 2) {
            y = mFocusView.getWidth() / 2;
        }

        if (y > height - mFocusView.getWidth() / 2) {
            y = height - mFocusView.getWidth() / 2;
        }
        mFocusView.setX(x - mFocusView.getWidth() / 2);
        mFocusView.setY(y - mFocusView.getHeight() / 2);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFocusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFocusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFocusView, "alpha", 1f, 0.4f, 1f, 0.4f, 1f, 0.4f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        //组合动画
        animatorSet.play(scaleX).with(scaleY).before(alpha);
        animatorSet.setDuration(400);
        animatorSet.start();
        // 聚焦
        srsCameraView.handleFocusMetering(getContext(), x, y, new SrsCameraView.FocusCallback() {
            @Override
            public void focusSuccess() {
                // The box stays visible until the camera reports focus success.
                mFocusView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Lifting the finger clears the baseline so the next pinch does not continue from
                // an old distance.
                firstTouch=true;
                break;
            case MotionEvent.ACTION_DOWN:
                // 单指单击聚焦
                if (event.getPointerCount() == 1) {
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                }
                // 双指取消单指产生的聚焦，防止变焦时出现聚焦框
                if (event.getPointerCount() == 2) {
                    mFocusView.setVisibility(INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 单指移动，恢复双指变焦标志
                if (event.getPointerCount() == 1) {
                    firstTouch = true;
                }
                // 双指变焦
                if (event.getPointerCount() == 2) {
                    mFocusView.setVisibility(INVISIBLE);
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    float currentXLength = Math.abs(x1 - x2);
                    float currentYLength = Math.abs(y1 - y2);
                    // 斜边长度
                    float currentLength = (float) Math.sqrt(Math.pow(currentXLength, 2) + Math.pow(currentYLength, 2));
                    // The first two-finger move records the starting distance that later moves are
                    // measured against.
                    if (firstTouch) {
                        firstTouchLength = currentLength;
                        firstTouch = false;
                    }
                    // The cast applies before dividing by 40, so zoom fires only after the finger
                    // distance changes by at least 40 px. For example, 95 px gives 2 and 30 px
                    // gives 0.
                    int pinch = (int) (currentLength - firstTouchLength) / 40;
                    if (pinch != 0) {
                        // Resetting the flag makes the next two-finger move take a fresh baseline,
                        // so each zoom step gets only the new distance change, positive when
                        // spreading and negative when pinching.
                        firstTouch = true;
                        srsCameraView.setZoom(currentLength - firstTouchLength);
                    }
                }
                break;
        }
        // Every event is consumed so that MOVE and UP events keep coming after DOWN.
        return true;
    }
}
