/*
 * Checks screen sharing on two transports. The WebRTC test gives a ScreenPublisher a projection
 * from ShadowMediaProjectionManager. It then watches a Results callback and the backend through a
 * refused duplicate, a rotation broadcast through ScreenChangeReceiver, a lost ICE session and a
 * stop. The RTMP test drives screenTools against a loopback ServerSocket and lowers its static
 * open limit. It checks that failed reconnects reach the open callback once and that a network
 * callback brings the sender back. Static FrameData size changed by the first test is put back at
 * its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.RtmpPublisherTest.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralreno.oncon.app.conf.screenshare.receiver.ScreenChangeReceiver;

import net.brivora.screenrecorder.tools.screenTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;
import stub.backend.RtcBackend;

/**
 * The screen shared over WebRTC (ScreenPublisher) and over RTMP (screenTools). Loading
 * screenTools' native library is the Android host's part; Robolectric skips it in instrumented
 * packages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.brivora.screenrecorder")
public class ScreenShareTest {

    /** What a share reports: open results and publishing errors. */
    static class Results implements ScreenCaptureCallback {
        /**
         * Open codes in call order: 0 for success, an error code otherwise.
         */
        final List<Integer> opens = new ArrayList<>();
        /**
         * Error codes in call order; the write codes reported to write are ignored.
         */
        final List<Integer> errors = new ArrayList<>();

        @Override
        public void onOpen(int errorCode) {
            opens.add(errorCode);
        }

        @Override
        public void write(int errorCode) {
        }

        @Override
        public void onError(int errorCode) {
            errors.add(errorCode);
        }
    }

    @Test
    public void sharesOverWebRtcFollowsRotationAndRestartsAfterLostIce() throws Exception {
        BackendServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfInfo conf = new ConfInfo();
        conf.confId = "c9";
        // Same http-to-webrtc rewrite as in RtcStreamControllerTest, giving a screen stream URL on
        // the backend.
        conf.streamUrl = System.getProperty("oncon.server").replace("http", "webrtc") + "/live/c9-screen";
        Results results = new Results();
        // Kept as a local alias so the lambda below reads it directly.
        List<Integer> errors = results.errors;
        ScreenPublisher share = new ScreenPublisher(activity, conf, results);
        // No separate start call follows: setting the projection is what leads to the publish
        // awaited below.
        share.setProjection(ShadowMediaProjectionManager.projection(activity));
        waitFor(() -> share.publishState.get() == 3 && RtcBackend.last.publishing.containsKey(conf.streamUrl));
        assertEquals(conf.streamUrl, RtcBackend.last.publishes.get(0).getString("streamurl"));
        // A publishing share has its orientation listener registered with ScreenChangeReceiver.
        assertTrue(ScreenChangeReceiver.listeners.contains(share.orientationListener));
        // Exactly one successful open, code 0.
        waitFor(() -> results.opens.size() == 1 && results.opens.get(0) == 0);

        // The same stream shared from elsewhere is refused (403): that share fails to open.
        Results refused = new Results();
        ScreenPublisher second = new ScreenPublisher(activity, conf, refused);
        second.setProjection(ShadowMediaProjectionManager.projection(activity));
        waitFor(() -> refused.opens.size() == 1);
        // The duplicate's refusal comes through onOpen as 20002, not through onError.
        assertEquals(20002, (int) refused.opens.get(0));
        second.stop();

        // A rotation to landscape reaches the share as the new capture and video size.
        new ScreenChangeReceiver().onReceive(activity, new Intent().putExtra("orientation", Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(960, FrameData.videoWidth);
        // Landscape swaps the portrait 540x960 size, so the video width becomes 960 and the
        // publisher's height 540.
        assertEquals(540, share.publisher.getHeight());

        // ICE lost (20006): the listener hears it and the share publishes again 5 s later.
        RtcBackend.last.dropAll();
        // Losing the ICE session reaches the listener's onError as 20006.
        waitFor(() -> errors.contains(20006));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> share.publishState.get() == 3);
        // Three offers: the first publish, the refused duplicate, and this retry.
        assertEquals(3, RtcBackend.last.publishes.size());
        // The republish after a lost session does not call onOpen again.
        assertEquals(1, results.opens.size());

        share.stop();
        // Stopping drops the publisher and unregisters the orientation listener.
        assertNull(share.publisher);
        assertFalse(ScreenChangeReceiver.listeners.contains(share.orientationListener));
        // Puts the static size back to portrait 540x960, which the RTMP test's expected frame
        // length assumes.
        FrameData.videoWidth = 540;
        FrameData.videoHeight = 960;
    }

    @Test
    public void sharesOverRtmpCountsFailedReconnectsAndRecoversWithTheNetwork() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 picks a free port that is rebound later; the 10 s timeout keeps each accept from
        // hanging.
        ServerSocket rtmp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        rtmp.setSoTimeout(10000);
        String url = "rtmp://127.0.0.1:" + rtmp.getLocalPort() + "/live/screen";
        List<Integer> opens = new ArrayList<>();
        List<Integer> writes = new ArrayList<>();
        screenTools tools = new screenTools(activity);
        tools.setOpenCallback(code -> opens.add(code));
        tools.setWriteCallback(code -> writes.add(code));
        // Static limit on reconnects before the open callback hears the failure; it stays set for
        // later tests in the same JVM.
        screenTools.openLimit = 3;

        tools.start(ShadowMediaProjectionManager.projection(activity), url);
        Socket socket = rtmp.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        assertEquals("/live/screen", in.readUTF());
        // One 540x960 YUV 4:2:0 frame: 518400 + 259200 = 777600 bytes.
        assertEquals(540 * 960 * 3 / 2, in.readInt());
        waitFor(() -> opens.size() == 1);
        assertEquals(0, (int) opens.get(0));

        // The server goes away: the write fails, reconnects are refused and, past the limit, the
        // open callback hears the failure once.
        rtmp.close();
        // The server socket is closed first, so the reconnects that follow this drop are refused.
        socket.close();
        waitFor(() -> opens.size() == 2);
        // Waits a little longer to show no third open report follows the failure.
        Thread.sleep(200);
        assertEquals(2, opens.size());
        // The failure past the limit is reported to the open callback as -1.
        assertEquals(-1, (int) opens.get(1));
        assertTrue(screenTools.writeErrorCount >= 1);

        // The network comes back: the sender connects again and the write errors start over.
        ServerSocket again = new ServerSocket(rtmp.getLocalPort(), 5, InetAddress.getLoopbackAddress());
        again.setSoTimeout(10000);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls each registered network callback's onAvailable by hand to announce the network's
        // return.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        Socket back = again.accept();
        assertEquals("/live/screen", new DataInputStream(back.getInputStream()).readUTF());
        // Reconnecting resets the static write error count to 0.
        assertEquals(0, screenTools.writeErrorCount);
        // The failed write before the drop was never passed to the write callback.
        assertTrue(writes.isEmpty());

        tools.stop();
        back.close();
        again.close();
    }
}
