/*
 * Tests RequestController requests run against a stub BackendServer, with results handed to a
 * callback that feeds a blocking queue. The controller shows a loading dialog while a request
 * runs, and the worker hides it after passing on the result. The tests therefore idle the
 * Robolectric main looper to let that hide take effect. Some tests hold the getProfile handler on
 * a latch so they can cancel the dialog, or start a second request, while a request is still in
 * flight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.UserBaseInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RequestControllerTest {

    BackendServer server;
    BlockingQueue<ApiResult> results = new LinkedBlockingQueue<>();
    RequestController controller;

    @Before
    public void start() throws Exception {
        server = BackendServer.start();
        // Requests send these account values, so they are set before each test.
        AccountData.getInstance().setBindphonenumber("13800000001");
        AccountData.getInstance().setUsername("u1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new RequestController(activity, results::add);
    }

    ApiResult next() throws Exception {
        // Waits up to ten seconds, and returns null if nothing came. Idling the main looper then
        // runs any UI work the worker posted, such as hiding the dialog.
        ApiResult ar = results.poll(10, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return ar;
    }

    /** getProfile answers only once release opens; the latch returned opens when it arrives. */
    CountDownLatch holdProfile(CountDownLatch release) {
        CountDownLatch entered = new CountDownLatch(1);
        // The handler blocks on the server side, so the client request stays in flight until the
        // test opens `release`, or for at most ten seconds.
        server.register("getProfile", r -> {
            entered.countDown();
            release.await(10, TimeUnit.SECONDS);
            return BackendServer.ok();
        });
        return entered;
    }

    @Test
    public void savedBaseInfoIsReadBackBehindTheLoadingDialog() throws Exception {
        controller.requestBaseInfo(new UserBaseInfoData());
        // The dialog is already showing when requestBaseInfo returns, before any reply.
        assertTrue(controller.loadingDialog.isShowing());
        assertTrue(next().isSuccess());
        // The worker hides the dialog after it hands on the result.
        for (int i = 0; i < 500 && controller.loadingDialog.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(controller.loadingDialog.isShowing());

        controller.requestUserInfo();
        JSONObject reply = (JSONObject) next().getData();
        // The profile read back includes the baseInfo saved by the first request.
        assertTrue(reply.getJSONObject("profile").has("baseInfo"));
        controller.syncData(ApiUrls.accountUrl, "Lin");
        assertEquals("0", next().getStatus());
        // After syncData, showDialog is off, so that request gives no loading dialog.
        assertFalse(controller.showDialog);
    }

    @Test
    public void faceListsAddOnlyNewClassesAndAMissingListFails() throws Exception {
        // The file holds one class, "cats", with two faces, "smile" (u1) and "nap" (u2).
        server.files.put("/files/faces.json", "{\"classes\":[{\"name\":\"cats\",\"faces\":["
                + "{\"image_name\":\"smile\",\"url\":\"u1\"},{\"image_name\":\"nap\",\"url\":\"u2\"}]}]}");
        String url = ApiUrls.server + "/files/faces.json";
        controller.loadNewFaceClass(url);
        assertEquals(2, ((List<GifFaceData>) next().objects.get(0)).size());
        controller.loadNewFaceClass(url);
        // Loading the same URL again finds no new class, so the list is empty.
        assertTrue(((List<GifFaceData>) next().objects.get(0)).isEmpty());
        controller.loadFaceImage(url, "nap");
        // Looking up "nap" by image_name returns its url, "u2".
        assertEquals("u2", ((GifFaceData) next().objects.get(0)).url);

        controller.loadNewFaceClass(ApiUrls.server + "/files/none.json");
        ApiResult missing = next();
        // A missing file gives status "1" with no objects attached.
        assertEquals("1", missing.getStatus());
        assertNull(missing.objects);
    }

    @Test
    public void cancelDropsTheReplyInFlightAndTellsTheListener() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch entered = holdProfile(release);
        CountDownLatch cancelled = new CountDownLatch(1);
        controller.setCancelListener(cancelled::countDown);
        controller.requestProfile();
        assertTrue(entered.await(10, TimeUnit.SECONDS));
        // The dialog is cancelled while the server is still holding getProfile, so the reply that
        // arrives after release is reported with status "1" and the cancel listener fires.
        controller.loadingDialog.cancel();
        ShadowLooper.idleMainLooper();
        release.countDown();
        assertEquals("1", next().getStatus());
        assertEquals(0, cancelled.getCount());
    }

    @Test
    public void theLoadingDialogClosesWhenALaterRequestTurnsItOffOrTheCallbackThrows() throws Exception {
        List<Thread> workers = new CopyOnWriteArrayList<>();
        // The callback records each worker thread, so the test can join them and be sure each
        // worker's dialog hide has been posted before the looper is idled.
        RequestController shared = new RequestController(controller.context, ar -> {
            workers.add(Thread.currentThread());
            results.add(ar);
        });
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch entered = holdProfile(release);
        shared.requestProfile();
        assertTrue(shared.loadingDialog.isShowing());
        assertTrue(entered.await(10, TimeUnit.SECONDS));
        // A sync on the same controller turns the dialog off while the profile request still runs.
        shared.syncData(ApiUrls.accountUrl, "Lin");
        release.countDown();
        // One result comes from the sync and one from the profile request, in either order.
        next();
        next();
        for (Thread worker : workers) {
            worker.join(10000);
        }
        ShadowLooper.idleMainLooper();
        assertFalse(shared.loadingDialog.isShowing());

        // The caller's callback throws on the worker thread while the contact sync's dialog shows.
        workers.clear();
        // The callback throws after storing its result, and the dialog must still close once the
        // worker thread has ended.
        RequestController throwing = new RequestController(controller.context, ar -> {
            workers.add(Thread.currentThread());
            results.add(ar);
            throw new IllegalStateException("callback");
        });
        throwing.syncPersonalContacts("u1", "c1", "", "", "", new ArrayList<>());
        assertTrue(throwing.loadingDialog.isShowing());
        assertEquals("0", next().getStatus());
        workers.get(0).join(10000);
        ShadowLooper.idleMainLooper();
        assertFalse(throwing.loadingDialog.isShowing());
    }
}
