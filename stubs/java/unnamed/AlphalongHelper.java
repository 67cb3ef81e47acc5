// Stand-in for a device: the external (UVC) camera used as a second video source. No such device
// is attached here: it never connects, so its preview never starts and nothing is pushed.
package unnamed;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

public class AlphalongHelper {
    private final Context context;
    private View previewView;
    private boolean previewing = false;

    public AlphalongHelper(Context context) {
        this.context = context;
    }

    public void init() {
    }

    public View getPreviewView() {
        if (previewView == null) {
            previewView = new SurfaceView(context);
            previewView.setVisibility(View.GONE);
        }
        return previewView;
    }

    public void setPreviewView(View view) {
        previewView = view;
    }

    public boolean isConnected() {
        return false;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void startPreview() {
        previewing = isConnected();
    }

    public void stopPreview() {
        previewing = false;
    }

    public void startPush(String url) {
    }
}
