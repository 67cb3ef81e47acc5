/*
 * Covers the floating windows of a live: the host's preview float, the viewer's mini player, and
 * an op sent to the group that names a device. Each host case goes on air through onAirInFloat. It
 * then looks up the shown window with AppStartup.get under LiveController.FLOAT_TAG and compares
 * it with the activity; a null lookup means the window is gone. sendLiveOp puts a text message
 * into the group and idles the main looper, so the app has handled it before the next assertion.
 * The base class destroys opened activities and the float after each test.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralreno.oncon.app.live.activity.LiveActivity;
import com.ralreno.oncon.app.live.activity.LiveViewerActivity;
import com.ralreno.oncon.app.live.widget.LiveCreatorDragFloatButton;
import com.ralreno.oncon.app.live.widget.LiveViewerDragFloatButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import unnamed.AppStartup;
import unnamed.FloatWindow;
import unnamed.ForwardHelper;
import unnamed.VideoLiveApi;
import unnamed.VideoLiveInfo;

/** L6 the host's and the viewer's float windows, and L5's kick from another device. */
@RunWith(RobolectricTestRunner.class)
public class LiveFloatTest extends LiveTestBase {

    @Before
    public void allowOverlays() {
        // Grants the overlay permission in Robolectric's settings, so the app is allowed to show a
        // float window.
        ShadowSettings.setCanDrawOverlays(true);
        // The device id that the kick test compares with its acceptRes field: "device-1" matches
        // and "other-device" does not.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    private ActivityController<LiveActivity> onAirInFloat() {
        VideoLiveInfo live = new VideoLiveInfo();
        live.groupId = group;
        // Only the group is set on the live, so the host screen starts from its setup panel.
        ActivityController<LiveActivity> c = openController(LiveActivity.class, liveIntent(LiveActivity.class, live));
        LiveActivity activity = c.get();
        activity.createView.startView.performClick();
        // Starting runs a count down before the live goes on air.
        waitFor(() -> activity.countDownView.isShown());
        // Four seconds of looper time carry the live past the count down, and the pack button then
        // moves it into the float.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.liveView.packImage.performClick();
        return c;
    }

    private void sendLiveOp(String liveId, String type, String extra) {
        // The fields are joined with "|||", so extra must itself start with "|||" or be empty.
        ForwardHelper.getInstance().sendTextMessage(group,
                "m1_extend_msg@@@vendor-app@@@v1.0|||type=" + type + "|||liveId=" + liveId + extra);
        // Idling delivers the message to the app's handlers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostFloatShowsThePreviewAndATapReturnsToTheLive() {
        ActivityController<LiveActivity> c = onAirInFloat();
        LiveActivity activity = c.get();
        FloatWindow win = AppStartup.get(LiveController.FLOAT_TAG);
        assertTrue(win.isShowing());
        LiveCreatorDragFloatButton btn = (LiveCreatorDragFloatButton) win.getView();
        // While the live floats, the publisher renders into the float button's camera view; after
        // the tap and the new intent, it is back on the activity's own view.
        assertEquals(btn.cameraView, activity.liveController.publisher.getCameraView());

        btn.performClick();
        assertNull(AppStartup.get(LiveController.FLOAT_TAG));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands the return intent to the existing activity instead of building a new
        // one.
        c.newIntent(back);
        assertEquals(activity.cameraView, activity.liveController.publisher.getCameraView());
    }

    @Test
    public void hostFloatClosesWhenTheLiveIsEndedElsewhere() {
        LiveActivity activity = onAirInFloat().get();
        assertTrue(AppStartup.get(LiveController.FLOAT_TAG).isShowing());
        new VideoLiveApi(app).endLive(activity.liveData);
        // The live is ended through the API rather than the screen, so the float has to react to
        // an end made on the server.
        waitFor(() -> AppStartup.get(LiveController.FLOAT_TAG) == null);
    }

    @Test
    public void aKickForThisDeviceStopsTheLiveAndOneForAnotherIsIgnored() {
        ActivityController<LiveActivity> c = onAirInFloat();
        LiveActivity activity = c.get();
        String liveId = activity.liveData.liveId;
        // The expiry is one minute (60000 ms) after now, so neither op has expired when it
        // arrives.
        String future = "|||expireTime=" + (System.currentTimeMillis() + 60000);
        sendLiveOp(liveId, "67", "|||acceptRes=other-device" + future);
        // The op that names another device leaves both the float and the activity as they were.
        assertTrue(AppStartup.get(LiveController.FLOAT_TAG).isShowing());
        assertTrue(!activity.isFinishing());

        sendLiveOp(liveId, "67", "|||acceptRes=device-1" + future);
        assertTrue(activity.isFinishing());
        assertNull(AppStartup.get(LiveController.FLOAT_TAG));
        // Stopping for a kick sends no end request to the server.
        assertEquals(0, server.requestsOfType("videolive_end").size());
    }

    @Test
    public void viewerMiniPlayerPlaysAndItsCloseEndsWatching() throws Exception {
        VideoLiveInfo live = startLiveOnServer("Mini");
        // Only the group id is given: the viewer finds the group's running live itself, so
        // liveData stays null until that lookup answers.
        Intent open = new Intent().putExtra(LiveController.GROUP_ID_KEY, group);
        LiveViewerActivity viewer = open(LiveViewerActivity.class, open);
        waitFor(() -> viewer.liveData != null);
        viewer.liveView.packImage.performClick();
        FloatWindow win = AppStartup.get(LiveController.FLOAT_TAG);
        LiveViewerDragFloatButton mini = (LiveViewerDragFloatButton) win.getView();
        // Playback moves to the mini player, while the viewer screen still counts as watching.
        assertTrue(mini.videoView.isPlaying());
        assertEquals(live.liveId, mini.getLiveData().liveId);
        assertTrue(viewer.liveController.isViewerActive());

        // Closing the mini player removes the float and finishes the viewer behind it.
        mini.closeButton.performClick();
        assertNull(AppStartup.get(LiveController.FLOAT_TAG));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerMiniPlayerClosesWhenTheHostEndsTheLive() {
        VideoLiveInfo live = startLiveOnServer("Short");
        LiveViewerActivity viewer = open(LiveViewerActivity.class, new Intent().putExtra(LiveController.GROUP_ID_KEY, group));
        waitFor(() -> viewer.liveData != null);
        viewer.liveView.packImage.performClick();
        assertTrue(AppStartup.get(LiveController.FLOAT_TAG).isShowing());
        // The host's end, made through the API, must close the mini player without any tap.
        new VideoLiveApi(app).endLive(live);
        waitFor(() -> AppStartup.get(LiveController.FLOAT_TAG) == null);
    }
}
