// Stand-in for yasea's FocusView: the square focus box drawn where the user tapped.
package net.midezo.yasea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws a green square outline, always measured at its given size whatever the parent allows.
 */
public class FocusView extends View {
    private final int size;
    private final Paint paint = new Paint();

    public FocusView(Context context, int size) {
        super(context);
        this.size = size;
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(2, 2, size - 2, size - 2, paint);
    }
}
