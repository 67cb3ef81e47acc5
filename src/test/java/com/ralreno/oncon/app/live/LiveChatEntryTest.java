/*
 * Opens the group chat screen with a group id extra, taps its start control and checks what
 * happens. With the right in place, a LiveActivity intent carries the group's live info. When a
 * live of the user's own runs elsewhere, a question is asked first. A right of "0" gets a toast
 * refusal. During a SIP call, a toast is shown and no right request is sent.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.live.activity.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CallManager;
import unnamed.VideoLiveApi;
import unnamed.VideoLiveInfo;

/** L1: a live started from the group chat, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class LiveChatEntryTest extends LiveTestBase {

    private IMGroupMessageListActivity openChat() {
        // The started live's groupId is later expected to equal this same value.
        Intent intent = new Intent().putExtra(LiveController.GROUP_ID_KEY, group);
        return open(IMGroupMessageListActivity.class, intent);
    }

    @Test
    public void startFromChatChecksTheRightAndOpensTheLiveScreen() {
        IMGroupMessageListActivity chat = openChat();
        chat.findViewById(R.id.start).performClick();
        // Peeking leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        VideoLiveInfo live = (VideoLiveInfo) started.getSerializableExtra(LiveController.LIVE_DATA_KEY);
        assertEquals(group, live.groupId);
        assertEquals("1", app.contactManager.getLiveRight(group));
    }

    @Test
    public void asksWhenTheOwnLiveRunsOnAnotherDevice() {
        startLiveOnServer("Elsewhere");
        IMGroupMessageListActivity chat = openChat();
        chat.findViewById(R.id.start).performClick();
        // The wait dialog shows first; the question comes once the server has answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The wait excluded ProgressDialog, so the latest dialog here is the question and not the
        // wait dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_live_you_had_live_on_other_device),
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals(LiveActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedWithoutTheGroupsLiveRight() {
        // The right is set to "0" through the app's API before the chat opens.
        new VideoLiveApi(app).setLiveRight(group, "0");
        IMGroupMessageListActivity chat = openChat();
        chat.findViewById(R.id.start).performClick();
        waitFor(() -> app.getString(R.string.app_live_group_not_allow_live).equals(ShadowToast.getTextOfLatestToast()));
        // A null result means no screen was started at all, not just a different one.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void refusedDuringACall() {
        // A call placed through the SIP core's own API, which sets it up on the main thread.
        CallManager.start();
        org.linphone.core.Core core = CallManager.getCore();
        core.inviteAddress(core.interpretUrl("sip:conf@127.0.0.1"));
        // Runs the invite's main-thread setup, so the call exists before the chat screen opens.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        try {
            IMGroupMessageListActivity chat = openChat();
            chat.findViewById(R.id.start).performClick();
            assertEquals(app.getString(R.string.app_live_sip_cant_live), ShadowToast.getTextOfLatestToast());
            // The toast is checked right after the click, and the zero count shows the refusal
            // came before any right request.
            assertEquals(0, server.requestsOfType("videolive_right_get").size());
        } finally {
            // Ending the call in finally keeps a failed assertion from leaving a call in
            // CallManager for later tests.
            CallManager.getInstance().terminate();
        }
    }
}
