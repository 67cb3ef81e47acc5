/*
 * Feeds each touch to a tap-and-scroll detector and, only while scaleEnabled, to a pinch detector.
 * The pinch updates the shared scale field, and the scroll handler reads it so that panning works
 * only above 1x.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touches on a video surface: a tap goes to clickListener; while scaleEnabled, two fingers zoom
 * the view (1x to 4x) and one finger drags the zoomed view.
 */
public class ScaleTouchListener implements View.OnTouchListener {
    public boolean scaleEnabled = false;
    public View.OnClickListener clickListener;

    private final View view;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The current zoom, held between 1 and 4 by onScale. It starts at 1, so the view cannot be
     * panned until it is zoomed.
     */
    private float scale = 1f;

    public ScaleTouchListener(View view) {
        this.view = view;
        tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(ScaleTouchListener.this.view);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scaleEnabled && scale > 1f) {
                    // dx and dy are the distance moved since the previous scroll event, so
                    // subtracting them moves the view with the finger.
                    ScaleTouchListener.this.view.setTranslationX(ScaleTouchListener.this.view.getTranslationX() - dx);
                    ScaleTouchListener.this.view.setTranslationY(ScaleTouchListener.this.view.getTranslationY() - dy);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by this step's factor, then clamps it. At 3.5, a
                // factor of 1.5 gives 5.25, which is clamped to 4. At 1, a factor of 0.5 stays at
                // 1.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                ScaleTouchListener.this.view.setScaleX(scale);
                ScaleTouchListener.this.view.setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        tapDetector.onTouchEvent(event);
        // Returning true claims the whole gesture, so the view's own click handling never runs and
        // taps reach clickListener only through the tap detector.
        return true;
    }
}
