/*
 * Pushes the camera over RTMP to a loopback ServerSocket that acts as the server, and reads what
 * the client writes on it. The first test covers publishing, a frame on the wire, a dropped
 * connection retried after 5 s, and a rotation that restarts the push. The second checks that a
 * refused connection is reported and that stopPublish cancels the pending retry. waitFor, also
 * used by the other tests, polls a condition while idling the main looper, so work posted from the
 * client thread gets to run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Looper;

import net.midezo.yasea.SrsCameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The camera pushed over RTMP, with a retry after a lost connection and an orientation change. */
@RunWith(RobolectricTestRunner.class)
public class RtmpPublisherTest {

    private ServerSocket rtmpServer;

    @After
    public void close() throws IOException {
        CameraController.getInstance().release();
        // Clears the static camera controller so the next test opens a fresh one.
        CameraController.instance = null;
        rtmpServer.close();
    }

    @Test
    public void publishesTheCameraRetriesAfterALostConnectionAndRotates() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 picks a free port; the backlog of 5 lets the reconnects queue while the test is
        // not yet in accept.
        rtmpServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Makes each accept fail with a timeout after 10 s instead of hanging when the client
        // never connects.
        rtmpServer.setSoTimeout(10000);
        String url = "rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/conf42";

        RtmpPublisher publisher = new RtmpPublisher(activity, new SrsCameraView(activity));
        AtomicInteger opened = new AtomicInteger();
        publisher.startCamera(opened::incrementAndGet);
        // The open callback has already run once by the time startCamera returns.
        assertEquals(1, opened.get());
        publisher.startPublish(url);
        // Blocks until the publisher's first connection arrives.
        Socket first = rtmpServer.accept();
        waitFor(() -> publisher.state.get() == RtmpPublisher.STATE_PUBLISHING);
        // The stream id is the URL's last path segment: /live/conf42 gives conf42.
        assertEquals("conf42", publisher.publisher.streamId);

        // A preview frame goes out on the connection.
        byte[] frame = new byte[CameraController.getInstance().previewWidth * CameraController.getInstance().previewHeight * 3 / 2];
        shadowOf(CameraController.getInstance().getCamera()).invokePreviewCallback(frame);
        DataInputStream in = new DataInputStream(first.getInputStream());
        // The test expects each frame to be sent as the stream path in modified UTF-8, then an int
        // length equal to the frame's byte count.
        assertEquals("/live/conf42", in.readUTF());
        assertEquals(frame.length, in.readInt());

        // The server drops the connection: the publisher reconnects 5 s later.
        first.close();
        // After the drop, the publisher must be in STATE_ERROR with pendingRestart queued on
        // restartHandler.
        waitFor(() -> publisher.state.get() == RtmpPublisher.STATE_ERROR && publisher.restartHandler.hasCallbacks(publisher.pendingRestart));
        // Advancing 5 s of looper time runs the queued restart, which opens the second connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Socket second = rtmpServer.accept();
        waitFor(() -> publisher.state.get() == RtmpPublisher.STATE_PUBLISHING);

        // Rotating stops the push, reopens the camera in landscape and publishes again.
        AtomicInteger reopened = new AtomicInteger();
        // Asks for landscape with the URL to publish again; reopened counts the camera reopen
        // callback.
        publisher.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE, true, url, reopened::incrementAndGet);
        // Runs the work the orientation change posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Socket third = rtmpServer.accept();
        waitFor(() -> publisher.state.get() == RtmpPublisher.STATE_PUBLISHING);
        assertEquals(1, reopened.get());
        // The starting flag must be cleared once the restarted push is publishing.
        assertFalse(publisher.starting.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, CameraController.getInstance().getPreviewOrientation());
        second.close();
        third.close();
    }

    @Test
    public void aRefusedConnectionIsReportedAndStoppingEndsTheRetries() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        rtmpServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        String url = "rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/conf43";
        // Closing the socket leaves a port that refuses connections, so the publish attempt fails
        // at connect.
        rtmpServer.close();

        RtmpPublisher publisher = new RtmpPublisher(activity, new SrsCameraView(activity));
        publisher.startPublish(url);
        waitFor(() -> publisher.state.get() == RtmpPublisher.STATE_ERROR);
        // The failure is logged under StatsReporter's tag with this event name and the refusal
        // text.
        assertTrue(ShadowLog.getLogsForTag(StatsReporter.TAG).stream()
                .anyMatch(l -> l.msg.contains("meeting_videostream_upload") && l.msg.contains("refused")));
        // A restart is queued even though the connection was refused.
        assertTrue(publisher.pendingRestart != null);

        publisher.stopPublish();
        // The log count after stopping is the baseline; any later retry would add entries.
        int attempts = ShadowLog.getLogsForTag(StatsReporter.TAG).size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds of looper time pass with no retry: the state stays STATE_ERROR and the log
        // does not grow.
        assertEquals(RtmpPublisher.STATE_ERROR, publisher.state.get());
        assertEquals(attempts, ShadowLog.getLogsForTag(StatsReporter.TAG).size());
    }

    /** Runs the main looper until the condition holds; the RTMP client reports from its own thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 1500 times with 10 ms sleeps, about 15 s, and idles the main looper each
        // round so results posted there are delivered.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
