// Stand-in for rokudol's PswText, a password box view: one box per digit, a dot for each digit typed.
// It takes digits and delete from key events and hands the full password to the input callback.
package rokudol.com.pswtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class PswText extends View {

    /** Called with the password once all its digits are typed. */
    public interface b {
        void a(String password);
    }

    private static final int LENGTH = 6;

    private final StringBuilder typed = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private b callback;

    public PswText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setInputCallBack(b callback) {
        this.callback = callback;
    }

    /** Clears what was typed. */
    public void a() {
        typed.setLength(0);
        invalidate();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && typed.length() < LENGTH) {
            typed.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            invalidate();
            if (typed.length() == LENGTH && callback != null) {
                callback.a(typed.toString());
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL && typed.length() > 0) {
            typed.setLength(typed.length() - 1);
            invalidate();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) LENGTH;
        float height = getHeight();
        for (int i = 0; i < LENGTH; i++) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(i * width + 4, 4, (i + 1) * width - 4, height - 4, paint);
            if (i < typed.length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(i * width + width / 2, height / 2, Math.min(width, height) / 8, paint);
            }
        }
    }
}
