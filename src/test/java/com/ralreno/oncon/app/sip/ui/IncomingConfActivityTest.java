/*
 * Robolectric tests start IncomingConfActivity from a launch Intent carrying caller, confId and
 * meetingId, and check what the screen rings, shows and reports back to the caller as IM status
 * messages. setUp starts a stub backend, binds the signed-in number, starts CallManager and names
 * the caller. invite builds and sets up the screen, and lastStatus reads the newest message sent
 * to the caller. accept clicks accept and pumps the main looper until the screen finishes. The
 * accept test then builds the ConfActivity that the screen started from its recorded Intent, and
 * drives that conference's voice panel.
 */
package com.ralreno.oncon.app.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;


import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.conf.ConfActivity;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.backend.BackendServer;
import stub.im.ImConnection;
import unnamed.AppConfig;
import unnamed.CallManager;

/** The invitation as Android starts it, from an Intent with caller, confId and meetingId. */
@RunWith(RobolectricTestRunner.class)
public class IncomingConfActivityTest {

    /**
     * One number serves as the Intent's caller extra, as the key of the IM name and message lists,
     * and as the host of the stub conference.
     */
    private static final String CALLER = "13900000001";

    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted on the application's shadow before any activity is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A fresh stub backend per test; the accept tests create their conference on it and read
        // the requests it received.
        server = BackendServer.start();
        // The invited account is signed in; its number registers with the SIP server.
        com.ralreno.oncon.data.AccountData.getInstance().setBindphonenumber("13800000000");
        CallManager.start();
        // Maps the caller number to "Alice", which the first test expects in the invitation line
        // and the notification title.
        ImConnection.get().setName(CALLER, "Alice");
    }

    /**
     * The meetingId is derived from confId, so "c7" gives "m-c7"; setup() takes the activity
     * through create, start and resume before the test sees it.
     */
    private ActivityController<IncomingConfActivity> invite(String confId) {
        Intent intent = new Intent(app, IncomingConfActivity.class)
                .putExtra("caller", CALLER).putExtra("confId", confId).putExtra("meetingId", "m-" + confId);
        return Robolectric.buildActivity(IncomingConfActivity.class, intent).setup();
    }

    /** The extension fields of the last IM message sent to the caller. */
    private Map<String, String> lastStatus() {
        // Takes the last element, so it throws if nothing has been sent to the caller yet.
        List<SIXmppMessage> sent = ImConnection.get().getMessages(CALLER);
        return OnconIMMessage.parseExtMsg(sent.get(sent.size() - 1).textContent);
    }

    private boolean vibrating() {
        // Robolectric's vibrator shadow reports whether a vibration is running.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void ringsShowsCallerAndRejectSendsRejectStatus() {
        ActivityController<IncomingConfActivity> controller = invite("c7");
        IncomingConfActivity activity = controller.get();
        assertEquals("Alice invites you to a conference", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertNotNull(activity.headView.getDrawable());
        assertTrue(vibrating());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The incoming-call notification is looked up by the id R.string.sipcal_conf_incoming.
        Notification notification = shadowOf(nm).getNotification(R.string.sipcal_conf_incoming);
        assertEquals("Alice", shadowOf(notification).getContentTitle().toString());
        // The notification's reopen Intent must carry the same three extras, so that tapping it
        // brings back the same invitation.
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CALLER, reopen.getStringExtra("caller"));
        assertEquals("c7", reopen.getStringExtra("confId"));
        assertEquals("m-c7", reopen.getStringExtra("meetingId"));

        // The hangUp button is the reject path: it sends the reject status with both ids and
        // finishes the screen.
        activity.findViewById(R.id.hangUp).performClick();
        Map<String, String> status = lastStatus();
        assertEquals(SIXmppMessage.CallStatus_conf_Reject, status.get("status"));
        assertEquals("c7", status.get("confId"));
        assertEquals("m-c7", status.get("meetingId"));
        assertTrue(activity.isFinishing());
        // Only after pause, stop and destroy must the vibration stop and the notification list be
        // empty.
        controller.pause().stop().destroy();
        assertFalse(vibrating());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void unansweredInviteSendsOvertimeStatus() {
        IncomingConfActivity activity = invite("c8").get();
        // Moving the main looper clock forward by AppConfig.incomingTimeout runs the delayed
        // timeout without any click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConfig.incomingTimeout));
        assertEquals(SIXmppMessage.CallStatus_conf_Overtime, lastStatus().get("status"));
        assertTrue(activity.isFinishing());
    }

    /** Clicks accept and waits until the screen finishes (the live-mode query runs on its own thread). */
    private IncomingConfActivity accept(String confId) throws Exception {
        IncomingConfActivity activity = invite(confId).get();
        activity.findViewById(R.id.accept).performClick();
        // Waits at most 200 × 50 ms = 10 s, idling the main looper each round so that results
        // posted from the query thread run.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void acceptQueriesLiveModeAndEntersAnAudioConferenceWhoseVoicePanelFollowsTheMic() throws Exception {
        // The conference exists on the stub with CALLER as its host; its confId comes from the
        // stub's reply.
        String confId = server.conf.addConference("Weekly", CALLER).getString("confId");
        Intent started = shadowOf(accept(confId)).getNextStartedActivity();
        assertEquals(ConfActivity.class.getName(), started.getComponent().getClassName());
        // The key is built as "3*" + confId + "*" + caller, for example "3*<confId>*13900000001".
        assertEquals("3*" + confId + "*" + CALLER, started.getStringExtra("confKey"));
        // The first live-mode query the stub received must name the accepted conference.
        assertEquals(confId, server.requestsOfType("video_conf_user_live_mode_query").get(0).getString("conf_id"));
        ActivityController<ConfActivity> screen = Robolectric.buildActivity(ConfActivity.class, started).setup();
        ConfActivity conference = screen.get();
        assertEquals(confId, conference.conf.confId);
        assertEquals("1", conference.conf.memberJoinMode);

        // The audio conference's voice panel follows the mic: the first taps register and call in.
        com.ralreno.oncon.app.conf.VoicePanel2 voice = (com.ralreno.oncon.app.conf.VoicePanel2) conference.voicePanel;
        // Same 10 s bound as accept, here waiting for the conference controller to report ready.
        for (int i = 0; i < 200 && !conference.controller.isReady(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The clock restarts with each test while the last accepted tap (a static) stays.
        java.lang.reflect.Field lastClick = unnamed.ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Minus MIN_INTERVAL places the remembered tap one full interval before time zero, so the
        // first tap here is not dropped as too soon.
        lastClick.set(null, -unnamed.ClickGuard.MIN_INTERVAL);
        tap(voice.micState);
        tap(voice.micState);
        // The SIP core reports the call connected on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The two taps must leave the panel both in a call and with the mic enabled.
        assertTrue(conference.controlPannel.inCall && conference.controlPannel.micEnabled);
        assertEquals(app.getString(R.string.app_conf_speaking), voice.micState.getText().toString());
        // A third tap mutes: micEnabled turns false, and both the button text and the description
        // switch to the muted strings.
        tap(voice.micState);
        assertFalse(conference.controlPannel.micEnabled);
        assertEquals(app.getString(R.string.app_conf_clicked_to_speak), voice.micState.getText().toString());
        assertEquals(app.getString(R.string.app_conf_your_mic_muted), voice.micStateDesc.getText().toString());
        // Destroying the screen and terminating the call keeps the CallManager instance from
        // holding this call into later tests.
        screen.destroy();
        CallManager.getInstance().terminate();
    }

    /** Taps as a user does, a second after the last tap. */
    private static void tap(android.view.View view) {
        // Advances the main looper clock by one second and runs due tasks, then clicks;
        // performClick returns true only when the view has a click listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    @Test
    public void acceptOfUnknownConferenceSendsOvertimeStatus() throws Exception {
        // An id the stub does not know starts no activity and reports the overtime status instead.
        assertNull(shadowOf(accept("nope")).getNextStartedActivity());
        assertEquals(SIXmppMessage.CallStatus_conf_Overtime, lastStatus().get("status"));
    }
}
