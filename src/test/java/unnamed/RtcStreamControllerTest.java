package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.RtmpPublisherTest.waitFor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import stub.backend.BackendServer;
import stub.backend.RtcBackend;

/** M2: the camera pushed over WebRTC: offer POSTed, answer applied, stats, refusal, network lost and back. */
@RunWith(RobolectricTestRunner.class)
public class RtcStreamControllerTest {

    @After
    public void release() {
        CameraController.getInstance().release();
        CameraController.instance = null;
    }

    @Test
    public void publishesOverWebRtcReportsStatsAndReconnectsWhenTheNetworkReturns() throws Exception {
        BackendServer server = BackendServer.start();
        String url = System.getProperty("oncon.server").replace("http", "webrtc") + "/live/conf7";
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RtcStreamController controller = new RtcStreamController(activity, new SurfaceView(activity));
        controller.startCamera(null);
        controller.startPublish(url);
        waitFor(() -> controller.state.get() == 3);
        RtcBackend rtc = RtcBackend.last;
        assertEquals(url, rtc.publishes.get(0).getString("streamurl"));
        assertTrue(rtc.publishes.get(0).getString("sdp").contains("m=video"));
        waitFor(() -> rtc.publishing.containsKey(url));

        // Preview frames go out; the stats poll reports their rate.
        CameraController camera = CameraController.getInstance();
        byte[] frame = new byte[camera.getPreviewWidth() * camera.getPreviewHeight() * 3 / 2];
        for (int i = 0; i < 300 && (controller.mediaInfo == null || controller.mediaInfo.frameRate == 0); i++) {
            shadowOf(camera.getCamera()).invokePreviewCallback(frame);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(controller.mediaInfo);
        assertTrue(controller.mediaInfo.frameRate > 0);

        // The same stream from a second publisher is refused (403 -> 20002) and not retried.
        RtcStreamController second = new RtcStreamController(activity, new SurfaceView(activity));
        second.startPublish(url);
        waitFor(() -> second.errorMessage != null);
        assertEquals(6, second.state.get());
        assertEquals(null, second.retryTask);
        assertTrue(ShadowLog.getLogsForTag(StatsReporter.TAG).stream().anyMatch(l -> l.msg.contains("20002")));
        second.release();

        // The network drops: ICE is lost (20006); retries wait while there is no network.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        rtc.dropAll();
        waitFor(() -> controller.state.get() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, rtc.publishes.size());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> controller.state.get() == 3);
        assertEquals(3, rtc.publishes.size());

        controller.stopPublish();
        waitFor(() -> controller.state.get() == 4);
        controller.release();
    }
}
