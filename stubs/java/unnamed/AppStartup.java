// Stand-in for the float window library's builder and registry (under its shrunk name): builds a
// FloatWindow, shows it at once and keeps it by tag until destroyed.
package unnamed;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class AppStartup {

    private static final Map<String, FloatWindow> windows = new HashMap<>();

    private final Context context;
    private View view;
    private int width;
    private int height;
    private int x;
    private int y;
    private String tag;
    private PermissionCallback permissionListener;
    private FloatViewListener stateListener;

    private AppStartup(Context context) {
        this.context = context;
    }

    public static AppStartup with(Context context) {
        return new AppStartup(context);
    }

    public static synchronized FloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static synchronized void destroy(String tag) {
        FloatWindow window = windows.remove(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    public AppStartup setView(View view) {
        this.view = view;
        return this;
    }

    public AppStartup setWidth(int width) {
        this.width = width;
        return this;
    }

    public AppStartup setHeight(int height) {
        this.height = height;
        return this;
    }

    public AppStartup setX(int x) {
        this.x = x;
        return this;
    }

    public AppStartup setY(int y) {
        this.y = y;
        return this;
    }

    /** The window stays shown over other apps (the only way this stand-in shows it). */
    public AppStartup setDesktopShow(boolean show) {
        return this;
    }

    /** Dragging is not simulated; the move type and margins are accepted as given. */
    public AppStartup setMoveType(int type, int marginStart, int marginEnd) {
        return this;
    }

    public AppStartup setMoveStyle(long duration, TimeInterpolator interpolator) {
        return this;
    }

    public AppStartup setPermissionListener(PermissionCallback listener) {
        permissionListener = listener;
        return this;
    }

    public AppStartup setViewStateListener(FloatViewListener listener) {
        stateListener = listener;
        return this;
    }

    public AppStartup setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Registers the window under its tag (replacing none) and shows it. */
    public void build() {
        FloatWindow window;
        synchronized (AppStartup.class) {
            if (windows.containsKey(tag)) {
                return;
            }
            window = new FloatWindow(context, view, width, height, x, y, permissionListener, stateListener);
            windows.put(tag, window);
        }
        window.show();
    }
}
