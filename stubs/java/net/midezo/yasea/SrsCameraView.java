// Stand-in for yasea's SrsCameraView (the GL camera preview): a plain surface whose camera is the
// app's CameraController; it focuses at a tapped point and zooms by a finger distance.
package net.midezo.yasea;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import unnamed.CameraController;

public class SrsCameraView extends SurfaceView {

    /** Pixels of finger distance per zoom step. */
    private static final int ZOOM_STEP_PX = 40;

    public interface FocusCallback {
        void focusSuccess();
    }

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** x and y are view pixels; the camera takes them as fractions of the view. */
    public void handleFocusMetering(Context context, float x, float y, FocusCallback callback) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        CameraController.getInstance().focusAtPoint(x / getWidth(), y / getHeight(), (success, camera) -> {
            if (success && callback != null) {
                callback.focusSuccess();
            }
        });
    }

    /** Positive distances zoom in, negative zoom out, within the camera's range. */
    public void setZoom(float distance) {
        CameraController controller = CameraController.getInstance();
        Camera.Parameters parameters = controller.getParameters();
        if (parameters == null || !parameters.isZoomSupported()) {
            return;
        }
        int zoom = parameters.getZoom() + (int) (distance / ZOOM_STEP_PX);
        parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
        controller.setParameters(parameters);
    }
}
