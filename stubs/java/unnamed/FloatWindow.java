// Stand-in for the float window library's window (under its shrunk name): a view shown above other apps
// through the WindowManager once the overlay permission is given.
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {

    private final Context context;
    private final View view;
    private final WindowManager.LayoutParams params;
    private final PermissionCallback permissionListener;
    private final FloatViewListener stateListener;
    private boolean showing;

    FloatWindow(Context context, View view, int width, int height, int x, int y,
            PermissionCallback permissionListener, FloatViewListener stateListener) {
        this.context = context;
        this.view = view;
        this.permissionListener = permissionListener;
        this.stateListener = stateListener;
        params = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = y;
    }

    public View getView() {
        return view;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Adds the view above other apps, or reports the permission refused. */
    public void show() {
        if (showing) {
            return;
        }
        if (!Settings.canDrawOverlays(context)) {
            if (permissionListener != null) {
                permissionListener.onDenied();
            }
            return;
        }
        windowManager().addView(view, params);
        showing = true;
        if (permissionListener != null) {
            permissionListener.onSuccess();
        }
        if (stateListener != null) {
            stateListener.onShow();
        }
    }

    public void hide() {
        if (showing) {
            windowManager().removeView(view);
            showing = false;
            if (stateListener != null) {
                stateListener.onHide();
            }
        }
    }

    void dismiss() {
        if (showing) {
            windowManager().removeView(view);
            showing = false;
        }
        if (stateListener != null) {
            stateListener.onDismiss();
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
