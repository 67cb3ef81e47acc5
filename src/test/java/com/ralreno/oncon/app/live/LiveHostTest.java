/*
 * Drives the host side of a live on the real activities against the stubbed backend: setup, count
 * down, pushing, controls, the end and the summary. setUpAndStart fills the setup panel and stops
 * at the count down. onAir lets the count down run out and waits for the controller to report
 * publishing, and most tests start from there. Server requests are read back by type from the base
 * class's BackendServer, and the ingest is watched through LiveBackend.pushed, a count per stream.
 * feedCamera stands in for the camera, because the shadow camera delivers preview frames only when
 * asked.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import com.ralreno.oncon.app.live.activity.LiveActivity;
import com.ralreno.oncon.app.live.activity.LiveCreatorChangeNameActivity;
import com.ralreno.oncon.app.live.activity.LiveDetailActivity;
import com.ralreno.oncon.app.live.activity.LiveShareGroupActivity;
import com.ralreno.oncon.app.live.widget.LiveVideoDefinitionView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.LiveBackend;
import stub.im.ImConnection;
import unnamed.CameraController;
import unnamed.LiveCache;
import unnamed.VideoLiveInfo;

/** L2-L5: the host sets up, counts down, goes on air, uses the controls and ends the live. */
@RunWith(RobolectricTestRunner.class)
public class LiveHostTest extends LiveTestBase {

    /** Opens the live screen for the group, fills the setup panel and starts; waits for the count down. */
    private LiveActivity setUpAndStart(String name) {
        VideoLiveInfo live = new VideoLiveInfo();
        live.groupId = group;
        LiveActivity activity = open(LiveActivity.class, liveIntent(LiveActivity.class, live));
        // The start request must carry this typed name as liveName.
        activity.createView.nameEdit.setText(name);
        // The save toggle is tapped once, and the start request is then expected to carry save
        // "0".
        activity.createView.saveLayout.performClick();
        // One tap on the orientation button; afterwards both the requested orientation and the
        // controller are expected to be landscape.
        activity.createView.switchOrientationButton.performClick();
        activity.createView.startView.performClick();
        // By the time the count down shows, the start request has gone out, which
        // setupSendsTheChoicesAndStartsTheLive relies on.
        waitFor(() -> activity.countDownView.getVisibility() == View.VISIBLE);
        return activity;
    }

    private LiveActivity onAir(String name) {
        LiveActivity activity = setUpAndStart(name);
        // The count down runs on the main looper, so four seconds of looper time end it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Going on air completes asynchronously, so the test polls until the controller's state
        // reaches publishing.
        waitFor(() -> activity.liveController.liveState.get() == LiveController.STATE_PUBLISHING);
        return activity;
    }

    /** The device camera hands preview frames to the app until the condition holds. */
    private static void feedCamera(BooleanSupplier until) {
        CameraController camera = CameraController.getInstance();
        // One preview frame takes 1.5 bytes per pixel, the size of a YUV 4:2:0 frame: a 640x480
        // preview gives 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[camera.getPreviewWidth() * camera.getPreviewHeight() * 3 / 2];
        waitFor(() -> {
            // Each poll pushes one frame through the shadow camera's preview callback before it
            // checks, so frames keep flowing until the condition holds or waitFor fails after 8 s.
            shadowOf(camera.getCamera()).invokePreviewCallback(frame);
            return until.getAsBoolean();
        });
    }

    @Test
    public void setupSendsTheChoicesAndStartsTheLive() throws Exception {
        LiveActivity activity = setUpAndStart("Morning show");
        // The first start request the backend saw; its fields must echo the setup panel and the
        // user signed in by the base class.
        JSONObject start = server.requestsOfType("videolive_start").get(0);
        assertEquals("Morning show", start.getString("liveName"));
        assertEquals(group, start.getString("groupId"));
        assertEquals("0", start.getString("save"));
        assertEquals("uuid-host", start.getString("liveCreator"));
        // The started live is cached under the group as the same object the activity holds.
        assertEquals(activity.liveData, LiveCache.getInstance().getLive(group));
        assertNotNull(activity.liveData.liveId);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.liveController.screenOrientation);
    }

    @Test
    public void countDownThenPushesAndRecoversAfterADefinitionChangeAndADroppedConnection() throws Exception {
        LiveActivity activity = onAir("Evening");
        // The stream key on the ingest is "/live/" followed by the live id that the start request
        // returned.
        String stream = "/live/" + activity.liveData.liveId;
        assertEquals(View.VISIBLE, activity.liveView.getVisibility());
        // containsKey shows that the stream was opened; frame counts are checked only once
        // feedCamera runs.
        assertTrue(LiveBackend.pushed.containsKey(stream));
        assertEquals("Evening", activity.liveView.titleText.getText().toString());
        // the on-air clock ticks on its own timer thread, in wall time
        waitFor(() -> activity.liveView.stateView.timeText.getText().toString().startsWith("00:00:"));

        // picking SD stops the push and starts it again at the new size
        LiveVideoDefinitionView definition = activity.liveView.opView.definitionView;
        // Opens the definition popup; the nested child taps that follow pick SD by its position in
        // the popup's layout.
        definition.performClick();
        ((ViewGroup) ((ViewGroup) definition.definitionPopup.contentView).getChildAt(1)).getChildAt(1).performClick();
        assertEquals("SD", activity.liveData.definition);
        // The output's short side follows the chosen definition.
        assertEquals(VideoLiveInfo.SD_OUT_SHORT, activity.liveController.outputWidth);
        // Switching restarts the push, so the state leaves publishing and has to come back.
        waitFor(() -> activity.liveController.liveState.get() == LiveController.STATE_PUBLISHING);
        // the stop counts as a bad stream: the retry bar shows after 5 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The retry bar and the interrupted flag together mark the stream as bad.
        assertEquals(View.VISIBLE, activity.liveView.retryLayout.getVisibility());
        assertTrue(activity.liveData.interrupted.get());

        // frames going out again clear it, and no "end the live?" follows
        feedCamera(() -> activity.liveView.retryLayout.getVisibility() == View.GONE);
        // pushed counts what reached the ingest, so a positive count proves that frames went out
        // after the restart.
        assertTrue(LiveBackend.pushed.get(stream) > 0);

        // the ingest drops the connection: the error path reconnects 5 s later and frames arrive again
        LiveBackend.dropStream(stream);
        LiveController controller = activity.liveController;
        // Both conditions are needed: the error state alone can be seen before the reconnect is
        // posted, and the pending restartRunnable shows that it is queued.
        waitFor(() -> controller.liveState.get() == LiveController.STATE_ERROR
                && controller.restartHandler != null && controller.restartHandler.hasCallbacks(controller.restartRunnable));
        // Clearing the count means the next positive value proves frames from the new connection,
        // not the old one.
        LiveBackend.pushed.remove(stream);
        // Five seconds of looper time run the queued reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        feedCamera(() -> LiveBackend.pushed.getOrDefault(stream, 0L) > 0 && activity.liveView.retryLayout.getVisibility() == View.GONE);
        // Six minutes of looper time pass with no end prompt: badStateDialog stays null and the
        // state text still reads on air.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNull(activity.liveController.badStateDialog);
        assertEquals(activity.getString(R.string.app_live_state_ing), activity.liveView.stateView.stateText.getText().toString());
    }

    @Test
    public void endingShowsTheSummaryWithTheServersCounts() throws Exception {
        LiveActivity activity = onAir("Short one");
        // The stop button asks first, and the positive button of the newest dialog confirms.
        activity.liveView.stopImage.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.endView.getVisibility() == View.VISIBLE);
        // Exactly one end request is sent.
        assertEquals(1, server.requestsOfType("videolive_end").size());
        // Once the live has ended, its liveState is expected to be "0" and the group cache no
        // longer holds it.
        assertEquals("0", activity.liveData.liveState);
        assertEquals("Short one", activity.endView.nameView.getText().toString());
        // The summary shows the server's viewer count, which is "0" here because nobody watched.
        assertEquals("0", activity.endView.viewerNumView.getText().toString());
        assertEquals(null, LiveCache.getInstance().getLive(group));
        // The publisher stops after the summary shows, hence the separate wait.
        waitFor(() -> activity.liveController.liveState.get() == LiveController.STATE_STOPPED);

        // the details, where the owner deletes the live
        activity.endView.viewDetailView.performClick();
        // The started intent is opened as a real activity, because Robolectric only records
        // starts.
        LiveDetailActivity detail = open(LiveDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        // Both texts are filled from server answers, so the wait makes sure the screen has loaded
        // before the test acts.
        waitFor(() -> detail.viewersText.getText().length() > 0 && detail.noViewersText.getText().length() > 0);
        ((ViewGroup) detail.infoText.getParent()).getChildAt(3).performClick();
        // The fourth child of the info text's parent opens a menu, and its first item deletes the
        // live.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(detail::isFinishing);
        // The delete request carries the id of the live that just ended.
        assertEquals(activity.liveData.liveId, server.requestsOfType("videolive_delete").get(0).getString("liveId"));
    }

    @Test
    public void hostControlsDefinitionCameraCommentsRenameAndShareToChats() throws Exception {
        LiveActivity activity = onAir("Controls");
        // The camera is read before the tap, so the test works from whichever camera the host
        // started on.
        boolean front = activity.liveController.isFrontCamera();
        activity.liveView.opView.cameraButton.performClick();
        assertEquals(!front, activity.liveController.isFrontCamera());
        activity.liveView.opView.commentButton.performClick();
        // The comment button hides the message list.
        assertEquals(View.GONE, activity.liveView.messageList.getVisibility());

        // share through the share sheet
        activity.liveView.opView.shareButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the share's work, so both the chooser and the toast are posted.
        shadowOf(Looper.getMainLooper()).idle();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        // Other activities may be started before the chooser, so started intents are skipped until
        // the chooser's appears.
        while (!Intent.ACTION_CHOOSER.equals(shared.getAction())) {
            shared = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

        // more menu -> rename, answered by the rename screen
        activity.moreView.performClick();
        // The second item of the more menu is rename, which is started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent rename = shadowOf(activity).getNextStartedActivityForResult().intent;
        LiveCreatorChangeNameActivity renamer = open(LiveCreatorChangeNameActivity.class, rename);
        renamer.nameEdit.setText("Renamed");
        ((ViewGroup) renamer.nameEdit.getParent()).getChildAt(1).performClick();
        // The rename screen finishes once the server has the new name.
        waitFor(renamer::isFinishing);
        assertEquals("Renamed", server.requestsOfType("videolive_name_update").get(0).getString("liveName"));
        // Robolectric does not return results on its own, so the rename screen's result intent is
        // passed back by hand; the title then changes.
        shadowOf(activity).receiveResult(rename, Activity.RESULT_OK, shadowOf(renamer).getResultIntent());
        assertEquals("Renamed", activity.liveView.titleText.getText().toString());

        // share to chats: the group gets a live card
        activity.liveView.opView.circleButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        LiveShareGroupActivity share = open(LiveShareGroupActivity.class, pick);
        // Checks only the test's own group and leaves every other group unchecked.
        for (int i = 0; i < share.groups.size(); i++) {
            share.groupList.setItemChecked(i, group.equals(share.groups.get(i).groupId));
        }
        ((ViewGroup) share.groupList.getParent()).getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling sends the card after the confirm.
        shadowOf(Looper.getMainLooper()).idle();
        List<SIXmppMessage> chat = ImConnection.get().getMessages(group);
        // The newest message in the group must be the live card, whose extended fields carry the
        // live id.
        SIXmppMessage card = chat.get(chat.size() - 1);
        assertEquals(SIXmppMessage.ContentType.TYPE_LIVE_OP_61, card.contentType);
        assertEquals(activity.liveData.liveId, OnconIMMessage.parseExtMsg(card.textContent).get("liveId"));
        // One notice request follows the card.
        waitFor(() -> server.requestsOfType("biz_notice_send").size() == 1);
    }
}
