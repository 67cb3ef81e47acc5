/*
 * Robolectric tests of the CameraController singleton and of CameraView's touch handling. Before
 * each test two cameras are registered, a front one at id 0 and a back one at id 1, so a camera's
 * id differs from its facing constant. After each test the controller is released, its static
 * instance is cleared and the camera list is emptied, so the next test starts afresh. The first
 * test opens a camera by facing and applies a size, a focus mode and an orientation. The second
 * test taps a laid-out view to focus and pinches it to zoom.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.midezo.yasea.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** Camera control and the camera view's tap-to-focus and pinch zoom. */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    private final CameraController controller = CameraController.getInstance();

    @Before
    public void cameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Front at 270 and back at 90 give the two cameras different orientations, so the
        // orientation check can tell which one was used.
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // The back camera gets id 1, so opening by CAMERA_FACING_BACK must find it by facing
        // rather than take id 0.
        ShadowCamera.addCameraInfo(1, back);
    }

    @After
    public void release() {
        controller.release();
        // Clearing the static instance makes getInstance build a new controller for the next
        // test's field.
        CameraController.instance = null;
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void opensByFacingAndAppliesSizesAndFocusMode() {
        assertTrue(controller.openCamera(null, Camera.CameraInfo.CAMERA_FACING_BACK));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, controller.cameraId);
        Camera.Parameters parameters = controller.getParameters();
        // Supported preview sizes and focus modes are declared on the shadow parameters before the
        // setters run.
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        controller.setPreviewSize(1280, 720);
        assertEquals(1280, controller.getParameters().getPreviewSize().width);
        controller.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, controller.getParameters().getFocusMode());

        // The orientation comes from the opened camera (id 1), not from the camera whose id
        // equals the facing constant.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(1, info);
        controller.setPreviewOrientation(Robolectric.buildActivity(Activity.class).setup().get(),
                android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        // With the back camera at 90 and landscape, the expected value is (90 + 90) % 360 = 180.
        assertEquals((info.orientation + 90) % 360, controller.displayOrientation);
    }

    @Test
    public void cameraViewFocusesAtTheTappedPointAndZoomsByPinch() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraView view = new CameraView(activity);
        activity.setContentView(view);
        // A fixed 1000 × 1000 layout gives the tap and pinch coordinates a known place in the
        // view.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        assertTrue(controller.openCamera(null));
        Camera.Parameters parameters = controller.getParameters();
        // One metering area, zoom support with a maximum of 10, and zoom 0 are written back
        // through the controller, so focus areas and zoom steps can be applied.
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        parameters.setZoom(0);
        controller.setParameters(parameters);

        // A tap at the centre (500, 500) yields a 200 × 200 focus area around 0,0, and an
        // autofocus request.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 500, 0));
        assertEquals(View.VISIBLE, view.mFocusView.getVisibility());
        Rect area = controller.getParameters().getFocusAreas().get(0).rect;
        assertEquals(new Rect(-100, -100, 100, 100), area);
        ShadowCamera camera = shadowOf(controller.getCamera());
        assertTrue(camera.hasRequestedAutoFocus());
        // A successful autofocus callback hides the focus view again.
        camera.invokeAutoFocusCallback(true, controller.getCamera());
        assertEquals(View.INVISIBLE, view.mFocusView.getVisibility());

        // Spreading two fingers from 100 px to 200 px apart zooms in two steps.
        view.dispatchTouchEvent(pinch(100));
        view.dispatchTouchEvent(pinch(200));
        assertEquals(2, controller.getParameters().getZoom());
        // Starting again at 200 px and closing to 150 px takes one step off, from 2 to 1.
        view.dispatchTouchEvent(pinch(200));
        view.dispatchTouchEvent(pinch(150));
        assertEquals(1, controller.getParameters().getZoom());
        // The focus view stays hidden through the pinch moves.
        assertFalse(view.mFocusView.getVisibility() == View.VISIBLE);
    }

    /**
     * Builds an ACTION_MOVE event with pointers 0 and 1 on the row y = 500, at x = 100 and x = 100
     * + distance, so their gap equals distance.
     */
    private static MotionEvent pinch(float distance) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 500;
        coords[1].x = 100 + distance;
        coords[1].y = 500;
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
