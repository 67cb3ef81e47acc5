/*
 * Covers watching a live and the live banner in the group chat. Lives are started on the server
 * while the base class's host account is signed in; signInAsViewer then switches the account so
 * the screens act as another member. Most paths start from the group chat screen, whose
 * controller's openLiveById picks the activity to start. The test then opens that activity itself,
 * because Robolectric only records started intents. Ending a live through the API is expected to
 * reach open screens through the group, closing the viewer or removing the banner.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.live.activity.LivePlaybackActivity;
import com.ralreno.oncon.app.live.activity.LiveShareViewerActivity;
import com.ralreno.oncon.app.live.activity.LiveViewerActivity;
import com.ralreno.oncon.app.live.widget.LiveViewerPopView;
import com.ralreno.oncon.data.AccountData;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.im.ImConnection;
import unnamed.VideoLiveApi;
import unnamed.VideoLiveInfo;

/** L7 watching a live and L9 the live banner in the group chat. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewerTest extends LiveTestBase {

    private void signInAsViewer() {
        // The account is switched after the live was started, so the first account stays the
        // live's host.
        AccountData.getInstance().setBindphonenumber("13900000002");
        AccountData.getInstance().setOnconUuid("uuid-viewer");
    }

    private IMGroupMessageListActivity chat() {
        // Opens the chat screen for the test's group.
        return open(IMGroupMessageListActivity.class,
                new Intent().putExtra(LiveController.GROUP_ID_KEY, group));
    }

    @Test
    public void openByIdPlaysLikesReportsCommentsRecordsTheViewAndEndsWithTheLive() throws Exception {
        VideoLiveInfo live = startLiveOnServer("Concert");
        // Maps the host's number to a display name, which the viewer's host line is expected to
        // show.
        ImConnection.get().setName("13800000001", "Alice");
        signInAsViewer();
        IMGroupMessageListActivity chat = chat();
        // Looks the live up by its id and starts the screen that matches its state.
        chat.liveController.openLiveById(live.liveId);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveViewerActivity.class.getName(), open.getComponent().getClassName());

        LiveViewerActivity viewer = open(LiveViewerActivity.class, open);
        waitFor(() -> viewer.liveData != null && viewer.videoView.isPlaying());
        // A running live plays from its playUrl.
        assertEquals(live.playUrl, viewer.liveController.currentPlayPath);
        assertEquals("Concert", viewer.liveView.nameText.getText().toString());
        assertEquals("Alice", viewer.liveView.stateView.nameText.getText().toString());
        // Opening the live records one view request, which carries the viewer's uuid.
        waitFor(() -> server.requestsOfType("videolive_view").size() == 1);
        assertEquals("uuid-viewer", server.requestsOfType("videolive_view").get(0).getString("viewer"));

        // turning the phone turns the picture once auto-rotation is on; a turn taken back
        // within the settle time turns nothing
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        OrientationEventListener sensor = viewer.liveView.opView.orientationListener;
        // Keeps the orientation held before any turn, to compare with after the reverted turn.
        int upright = viewer.getRequestedOrientation();
        // An upright reading, settled first, gives a known starting point.
        sensor.onOrientationChanged(0);
        settle();
        // 270 and back to 0 within one settle leave the last reading upright, so nothing turns.
        sensor.onOrientationChanged(270);
        sensor.onOrientationChanged(0);
        settle();
        assertEquals(upright, viewer.getRequestedOrientation());
        // A reading of 270 held past the settle time turns the picture to landscape.
        sensor.onOrientationChanged(270);
        settle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());

        viewer.liveView.opView.likeButton.performClick();
        // The like count updates asynchronously to "1".
        waitFor(() -> "1".equals(viewer.liveView.opView.likeCountText.getText().toString()));
        viewer.liveView.reportText.performClick();
        // Reporting sends one tipoff request.
        waitFor(() -> server.requestsOfType("videolive_tipoff").size() == 1);

        // The comment button shows for a member who is watching a running live.
        assertEquals(View.VISIBLE, viewer.liveView.opView.commentCreateButton.getVisibility());
        viewer.liveView.opView.commentCreateButton.performClick();
        viewer.liveView.commentBar.commentEdit.setText("Great show");
        viewer.liveView.commentBar.sendButton.performClick();
        // The comment goes into the group chat as a plain text message, checked right after
        // sending.
        List<SIXmppMessage> groupChat = ImConnection.get().getMessages(group);
        assertEquals("Great show", groupChat.get(groupChat.size() - 1).textContent);
        // It also shows in the viewer's message list once the IM stub delivers it back.
        waitFor(() -> viewer.liveView.messages.stream().anyMatch(m -> "Great show".equals(m.textContent)));
        // Sending hides the comment bar.
        assertEquals(View.GONE, viewer.liveView.commentBar.getVisibility());

        // the host ends the live: the group's end notice closes the viewer
        new VideoLiveApi(app).endLive(live);
        waitFor(viewer::isFinishing);
        // The closing viewer shows the ended toast.
        assertEquals(app.getString(R.string.app_live_ended), ShadowToast.getTextOfLatestToast());
    }

    /** A turn of the phone must last a second of wall time before the view applies it. */
    private static void settle() throws InterruptedException {
        // 1100 ms of real time, just past the one-second settle, because that second is counted in
        // wall time; two seconds of looper time then run whatever was posted.
        Thread.sleep(1100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void viewerOfAnEndedLiveClosesWhileTheGroupChats() {
        signInAsViewer();
        // The group has no live, so the viewer finishes with the ended toast.
        LiveViewerActivity viewer = open(LiveViewerActivity.class, new Intent().putExtra(LiveController.GROUP_ID_KEY, group));
        waitFor(viewer::isFinishing);
        assertEquals(app.getString(R.string.app_live_ended), ShadowToast.getTextOfLatestToast());
        // a member writes in the group before the screen is gone
        SIXmppMessage hello = new SIXmppMessage();
        hello.id = "hello";
        hello.to = group;
        hello.textContent = "Hello";
        // Delivered after the viewer began finishing; the test expects it never to reach the
        // viewer's list.
        ImConnection.get().deliver(hello);
        assertTrue(viewer.liveView.messages.isEmpty());
    }

    @Test
    public void openByIdPicksPlaybackOrTheShareViewerAndRefusesAnUnknownLive() throws Exception {
        VideoLiveInfo live = startLiveOnServer("Recorded");
        // The live is ended, so opening it by id picks playback.
        new VideoLiveApi(app).endLive(live);
        IMGroupMessageListActivity chat = chat();
        chat.liveController.openLiveById(live.liveId);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(LivePlaybackActivity.class.getName(), open.getComponent().getClassName());
        LivePlaybackActivity playback = open(LivePlaybackActivity.class, open);
        assertTrue(playback.videoView.isPlaying());
        // Playback plays the recording, whose path ends in "/record/<liveId>.mp4".
        assertTrue(playback.liveController.currentPlayPath.endsWith("/record/" + live.liveId + ".mp4"));

        // a running live of a group the user is not in opens the share viewer; watched
        // anonymously, its comments go to the server's comment room over HTTP
        VideoLiveInfo foreign = new VideoLiveInfo();
        // The group id is made to differ from the test's group, so the user is not a member.
        foreign.groupId = "not-my-" + group;
        foreign.anonymousWatch = "1";
        new VideoLiveApi(app).startLive(foreign);
        chat.liveController.openLiveById(foreign.liveId);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        LiveShareViewerActivity shareViewer = open(LiveShareViewerActivity.class, shadowOf(chat).getNextStartedActivity());
        // The share viewer plays the same playUrl that a member would.
        assertEquals(foreign.playUrl, shareViewer.liveController.currentPlayPath);
        shareViewer.liveView.opView.commentCreateButton.performClick();
        shareViewer.liveView.commentBar.commentEdit.setText("Over HTTP");
        shareViewer.liveView.commentBar.sendButton.performClick();
        // The bar hides once the HTTP comment has been answered.
        waitFor(() -> shareViewer.liveView.commentBar.getVisibility() == View.GONE);
        assertEquals("Over HTTP", server.requestsOfType("videolive_comment").get(0).getString("commentContent"));

        chat.liveController.openLiveById("no-such-live");
        // Three get requests, one for each openLiveById call in this test; the third answer starts
        // nothing.
        waitFor(() -> server.requestsOfType("videolive_get").size() == 3);
        // One more idle makes sure a late start would already be recorded before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void bannerNamesTheHostWhileTheGroupIsLiveAndOpensPlayback() throws Exception {
        VideoLiveInfo live = startLiveOnServer("Town hall");
        ImConnection.get().setName("13800000001", "Alice");
        ActivityController<IMGroupMessageListActivity> controller = openController(
                IMGroupMessageListActivity.class, new Intent().putExtra(LiveController.GROUP_ID_KEY, group));
        IMGroupMessageListActivity chat = controller.get();
        LinearLayout floatLayout = chat.findViewById(R.id.float_layout);
        // The banner is added only after the group's running live has been found.
        waitFor(() -> floatLayout.findViewById(R.id.app_live_viewer_pop_view) != null);
        LiveViewerPopView banner = floatLayout.findViewById(R.id.app_live_viewer_pop_view);
        // The banner is the third child of the float layout.
        assertEquals(banner, floatLayout.getChildAt(2));
        assertTrue(banner.messageText.getText().toString().startsWith("Alice"));
        assertTrue(banner.messageText.getText().toString().contains("Town hall"));
        banner.performClick();
        // Tapping the banner starts playback.
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(LivePlaybackActivity.class.getName(), open.getComponent().getClassName());

        new VideoLiveApi(app).endLive(live);
        // Pausing and resuming the chat makes it check the group's live again, and the ended
        // live's banner then goes away.
        controller.pause().resume();
        waitFor(() -> floatLayout.findViewById(R.id.app_live_viewer_pop_view) == null);
    }
}
