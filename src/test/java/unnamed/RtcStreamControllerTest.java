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

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stub.backend.BackendServer;
import stub.backend.RtcBackend;

/** The camera pushed over WebRTC: offer POSTed, answer applied, stats, refusal, network lost and back. */
@RunWith(RobolectricTestRunner.class)
public class RtcStreamControllerTest {

    /**
     * Runs after each test so the next one does not inherit this test's camera.
     */
    @After
    public void release() {
        CameraController.getInstance().release();
        // Clearing the static instance after release keeps a released controller from carrying
        // over into the next test.
        CameraController.instance = null;
    }

    @Test
    public void publishesOverWebRtcReportsStatsAndReconnectsWhenTheNetworkReturns() throws Exception {
        BackendServer server = BackendServer.start();
        String url = System.getProperty("oncon.server").replace("http", "webrtc") + "/live/conf7";
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera at index 0 so the shadow camera has a device for
        // startCamera to open.
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RtcStreamController controller = new RtcStreamController(activity, new SurfaceView(activity));
        // Passes null, so no open callback is involved here.
        controller.startCamera(null);
        controller.startPublish(url);
        // RtcBackend.last is read only after state 3 is reached, so the offer has already been
        // POSTed by then.
        waitFor(() -> controller.state.get() == 3);
        RtcBackend rtc = RtcBackend.last;
        assertEquals(url, rtc.publishes.get(0).getString("streamurl"));
        // The SDP must carry a video media section, because the camera was started before
        // publishing.
        assertTrue(rtc.publishes.get(0).getString("sdp").contains("m=video"));
        waitFor(() -> rtc.publishing.containsKey(url));

        // Preview frames go out; the stats poll reports their rate.
        CameraController camera = CameraController.getInstance();
        // Frame size is YUV 4:2:0: width*height luma bytes plus half as many chroma bytes. For
        // example, 640x480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[camera.getPreviewWidth() * camera.getPreviewHeight() * 3 / 2];
        // Feeds frames until the stats poll reports a non-zero rate, for at most 300 rounds. Each
        // round sleeps 30 ms of real time for work off the main thread, then advances the main
        // looper's clock 100 ms so scheduled polls run.
        for (int i = 0; i < 300 && (controller.mediaInfo == null || controller.mediaInfo.frameRate == 0); i++) {
            shadowOf(camera.getCamera()).invokePreviewCallback(frame);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(controller.mediaInfo);
        assertTrue(controller.mediaInfo.frameRate > 0);

        // The same stream from a second publisher is refused (403 -> 20002) and not retried.
        RtcStreamController second = new RtcStreamController(activity, new SurfaceView(activity));
        // This publisher never starts a camera; only the backend's refusal is under test.
        second.startPublish(url);
        waitFor(() -> second.errorMessage != null);
        assertEquals(6, second.state.get());
        // Unlike the network loss below, the refusal leaves nothing scheduled to retry.
        assertEquals(null, second.retryTask);
        assertTrue(ShadowLog.getLogsForTag(StatsReporter.TAG).stream().anyMatch(l -> l.msg.contains("20002")));
        second.release();

        // The network drops: ICE is lost (20006); retries wait while there is no network.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports no connectivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        rtc.dropAll();
        waitFor(() -> controller.state.get() == 4);
        // Five seconds of looper time pass with no network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two offers so far: the first publish and the refused duplicate. No retry offer was sent
        // while offline.
        assertEquals(2, rtc.publishes.size());
        // Restores a connected Wi-Fi network so the pending retry can go ahead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> controller.state.get() == 3);
        // The third recorded offer is the reconnect.
        assertEquals(3, rtc.publishes.size());

        controller.stopPublish();
        // A deliberate stop ends in state 4, the same state the network loss produced.
        waitFor(() -> controller.state.get() == 4);
        controller.release();
    }

    @Test
    public void anAnswerThatDoesNotApplyIsAnErrorAndThePushIsTriedAgain() throws Exception {
        BackendServer.start();
        // A media server that accepts every offer (code 0) but answers it with an empty SDP.
        AtomicInteger offers = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress
        // to build the publish URL.
        HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        media.createContext("/rtc/v1/publish/", exchange -> {
            // Drains the request body before answering, so the client's whole POST is consumed.
            exchange.getRequestBody().readAllBytes();
            offers.incrementAndGet();
            // Code 0 accepts the offer, but the empty sdp cannot be applied as an answer.
            byte[] body = "{\"code\":0,\"sdp\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        media.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RtcStreamController controller = new RtcStreamController(activity, new SurfaceView(activity));
            // The URL's host and port point at this server rather than at BackendServer.
            controller.startPublish("webrtc://127.0.0.1:" + media.getAddress().getPort() + "/live/conf8");
            // Rejected as a bad reply (20004), which is retried 5 s later.
            waitFor(() -> controller.errorMessage != null);
            assertTrue(ShadowLog.getLogsForTag(StatsReporter.TAG).stream().anyMatch(l -> l.msg.contains("20004")));
            // Advancing the clock 5 s runs the scheduled retry; a second offer reaching the server
            // proves it was sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> offers.get() == 2);
            controller.stopPublish();
            controller.release();
        } finally {
            // Stops with no grace delay, even when an assertion failed.
            media.stop(0);
        }
    }

    @Test
    public void aPublisherTakesFramesAndAStopBeforeItsFirstStartAndThenPublishes() throws Exception {
        BackendServer.start();
        String url = System.getProperty("oncon.server").replace("http", "webrtc") + "/live/conf9";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Copy-on-write, so listener events added off the test thread can be read safely by
        // waitFor.
        List<Integer> events = new CopyOnWriteArrayList<>();
        WebRtcPublisher publisher = new WebRtcPublisher(activity.getApplicationContext(),
                new PublishConfig(PublishConfig.LogLevel.WARNING), new PublishListener() {
            @Override
            public void onEvent(EventMessage message) {
                events.add(message.id);
            }

            @Override
            public void onError(com.ralreno.webrtc.publisher.RTCPublishError error) {
            }
        });
        // A 640x480 YUV 4:2:0 frame, 460800 bytes, pushed before any start.
        publisher.pushFrame(new byte[640 * 480 * 3 / 2], 640, 480, 0);
        // Stops a publisher that has never started; neither this nor the frame above may keep the
        // later start from publishing.
        publisher.stop();
        publisher.start(new PublishRequest(url, true));
        // Passes once the listener has heard event 3 and the backend lists the stream as
        // publishing.
        waitFor(() -> events.contains(3) && RtcBackend.last.publishing.containsKey(url));
        publisher.release();
    }
}
