package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a focusable window around one content view that closes on a tap
 * outside. It wraps PopupWindow rather than extending it, so that showAtLocation(View, ...) has one
 * meaning for callers that pass findViewById's result.
 */
public class BottomPopup {

    public final PopupWindow window;

    /** width: a ViewGroup.LayoutParams size; the subclass sets the window's content. */
    public BottomPopup(Context context, int width) {
        window = new PopupWindow(context);
        window.setWidth(width);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }
}
