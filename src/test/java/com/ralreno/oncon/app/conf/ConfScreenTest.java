/*
 * Drives the conference screen end to end under Robolectric, with the room's state kept in
 * BackendServer. Each test enters a conference through ConfEnterActivity, builds ConfActivity from
 * the intent that screen starts, then taps the controls and checks both the screen's fields and
 * the room as the server holds it. The helpers share the fields that enter sets (conf, confId,
 * screen, screenController), so enter must run before room, member, poll, joinCall, share or
 * touch. All waiting goes through await, which idles the paused main looper between real sleeps so
 * that background replies and posted UI work can both land. setUp and tearDown reset the static
 * call manager and the static tap guard so that one test cannot leak into the next.
 */
package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.screenshare.service.ScreenChangeService;
import com.ralreno.oncon.data.AccountData;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.backend.InConfBackend;
import stub.backend.LiveBackend;
import stub.backend.RtcBackend;
import unnamed.BottomPopup;
import unnamed.CallManager;
import unnamed.CameraController;
import unnamed.ClickGuard;
import unnamed.FrameData;
import unnamed.ShadowMediaProjectionManager;

/**
 * The conference screen entered from the launcher through the home, on the backend stand-in.
 * The screen recorder's native library is the host's part (skipped in instrumented packages), as is
 * the system's projection service.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "net.brivora.screenrecorder", shadows = ShadowMediaProjectionManager.class)
public class ConfScreenTest {
    /**
     * The account's own number, bound in setUp; the screen looks itself up under it
     * (screen.conf.getMember(ME)).
     */
    private static final String ME = "13800000000";
    /**
     * Joins every conference that enter creates, under the name Olga, so a room is never empty
     * when the screen comes up.
     */
    private static final String OTHER = "13900000001";
    /**
     * Not in a room until a test joins, adds or enters with it.
     */
    private static final String THIRD = "13700000002";

    private Application app;
    private BackendServer server;
    /**
     * The conference record returned by the server; enter writes the operator settings into it,
     * and tests that put more keys later need a poll before the screen sees them.
     */
    private JSONObject conf;
    /**
     * Key for room(); it is set anew by each enter, so after a second enter the helpers address
     * the new room.
     */
    private String confId;
    private ConfActivity screen;
    /**
     * Kept so that tearDown, and any later enter in the same test, can destroy the screen; a test
     * that destroys it itself sets this to null so it is not destroyed twice.
     */
    private org.robolectric.android.controller.ActivityController<ConfActivity> screenController;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        // The screen and the launcher read the own number from AccountData, so it must be bound
        // before anything is entered.
        AccountData.getInstance().setBindphonenumber(ME);
        // A back and a front camera on this device.
        for (int id = 0; id < 2; id++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so ids 0 and 1 give one
            // camera of each kind; the switch test relies on there being two.
            info.facing = id;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
        }
        // Statics outlive a test: the SIP stack and the last accepted tap.
        if (CallManager.getInstance() != null) {
            CallManager.getInstance().terminate();
        }
        forgetLastTap();
    }

    /** The screen is closed after each test, which stops its timers and players; its call and last tap are forgotten. */
    @org.junit.After
    public void tearDown() throws Exception {
        // destroy takes the activity through pause, stop and destroy, so whatever the screen
        // releases in those callbacks is released before the next test.
        if (screenController != null) {
            screenController.destroy();
            screenController = null;
        }
        // The call a test placed ends with it.
        if (CallManager.getInstance() != null) {
            CallManager.getInstance().terminate();
        }
        forgetLastTap();
    }

    /** The clock restarts with each test while the last accepted tap (a static) stays. */
    private static void forgetLastTap() throws Exception {
        // The field is private and static, so it can only be reset through reflection; its value
        // survives from one test to the next within the JVM.
        java.lang.reflect.Field lastClick = ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // With the clock back at zero, the first tap comes 0 - (-MIN_INTERVAL) = MIN_INTERVAL
        // after the stored one, so it counts as far enough apart from the last accepted tap.
        lastClick.set(null, -ClickGuard.MIN_INTERVAL);
    }

    /**
     * Checks the condition first, so a condition that already holds returns at once without idling
     * the looper; otherwise it tries 500 times with 20 ms of real sleep each, about ten seconds in
     * all, before failing.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
            // Runs whatever the background threads have posted to the main thread, so that
            // callbacks from network replies reach the screen between checks.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out");
    }

    /** Taps as a user does, a second after the last tap. */
    private static void tap(View view) {
        // Moves the paused looper's clock forward by a second and runs what falls due, so each tap
        // is spaced from the previous one and any delayed UI work before it is done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns true only when a click listener ran, so a tap on a view that does
        // not react fails here.
        assertTrue(view.performClick());
    }

    /** Taps the row showing textId in a popup. */
    private void tapRow(BottomPopup popup, int textId) {
        // Rows are matched by their label text in the popup's current content; the assertion
        // message is the label, so a failure names the row that was missing.
        View row = find(popup.window.getContentView(), app.getString(textId));
        assertNotNull(app.getString(textId), row);
        tap(row);
    }

    private static View find(View view, String text) {
        // Prefix match, so a row whose text carries extra words after its label still matches; a
        // label without a click listener is passed over so the clickable row itself is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order: when several rows start with the same text, the first
            // one in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private InConfBackend.Room room() {
        // Null until enter has created the conference under confId.
        return server.inConf.rooms.get(confId);
    }

    private JSONObject member(String mobile) {
        return room().member(mobile);
    }

    private JSONObject lastRequest(String type) {
        List<JSONObject> list = server.requestsOfType(type);
        // Null when the server saw no request of that type, otherwise the most recent one.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * A conference hosted by host with OTHER in it, and the server operator's settings for it (key, value, ...);
     * launcher -> number -> enter -> the screen with its status in.
     */
    private void enter(String host, Object... settings) throws Exception {
        // The server returns the new conference's record, including its confId and the confPass
        // that the launcher expects.
        conf = server.conf.addConference("Weekly", host);
        confId = conf.getString("confId");
        // Settings come as key, value pairs, so enter(OTHER, "sipVideo", true) puts sipVideo=true;
        // an odd count makes settings[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            conf.put((String) settings[i], settings[i + 1]);
        }
        server.inConf.join(confId, OTHER, "Olga");
        // setup() runs create, start and resume, so the launcher is ready for input.
        Activity home = Robolectric.buildActivity(ConfEnterActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.name)).setText(conf.getString("confPass"));
        tap(home.findViewById(R.id.enter));
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // A test may enter a second conference; the earlier screen is destroyed first so two
        // screens never run at once.
        if (screenController != null) {
            screenController.destroy();
        }
        screenController = Robolectric.buildActivity(ConfActivity.class, next[0]).setup();
        screen = screenController.get();
        // Ready alone is not enough: the member list must also hold ME, because most helpers and
        // asserts look the own entry up.
        await(() -> screen.controller.isReady() && screen.conf.getMember(ME) != null);
        // The tests fetch the status themselves (poll), so no periodic fetch lands in between.
        screen.statusHandler.removeCallbacks(screen.statusPoll);
    }

    /** The mic button registers, then calls into the conference; the SIP core reports both. */
    private void joinCall() throws Exception {
        // The first tap only starts SIP registration, so the call is placed by a second tap once
        // registration is reported.
        tap(screen.controlPannel.muteBtn);
        await(() -> screen.controller.isRegOk());
        tap(screen.controlPannel.muteBtn);
        // inCall turns true only after the SIP core reports the call, which is why it is awaited
        // rather than read straight after the tap.
        await(() -> screen.controlPannel.inCall);
    }

    /** A finger on the middle of view, put down through the window and lifted after holdMs. */
    private void touch(View view, long holdMs) {
        // Window coordinates from the view's location, so the events pass through the decor view's
        // normal dispatch as a real finger would.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = screen.getWindow().getDecorView();
        // Both events share this down time, which marks them as one gesture.
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The held time is looper time; 0 gives a tap, while 1000 ms is longer than the platform's
        // long-press timeout and so gives a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device camera hands preview frames to the app until the server has them. */
    private static void feedCamera(Callable<Boolean> arrived) throws Exception {
        CameraController camera = CameraController.getInstance();
        // Width times height times 3/2 is the size of a 12-bits-per-pixel YUV 4:2:0 preview frame;
        // at 640 by 480 that is 460800 bytes, all zero here.
        byte[] frame = new byte[camera.getPreviewWidth() * camera.getPreviewHeight() * 3 / 2];
        await(() -> {
            // One frame is handed over on each await round, so frames keep coming until the
            // condition holds or the wait times out.
            shadowOf(camera.getCamera()).invokePreviewCallback(frame);
            return arrived.call();
        });
    }

    /** Starts the share from the More menu and gives the system's answer to its capture request. */
    private void share(int answer) throws Exception {
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_share_start);
        // Both sides must agree first: the room must name ME as sharer and the control panel must
        // show sharing.
        await(() -> ME.equals(room().shareMobile) && screen.controlPannel.sharing);
        Intent asked = null;
        // Drains every activity started for a result and keeps the last one whose request code is
        // the capture request, since other requests may have been started before it.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult r; (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            asked = r.requestCode == unnamed.ConfRecordStore.REQUEST_SCREEN_CAPTURE ? r.intent : asked;
        }
        assertNotNull(asked);
        // An empty Intent is passed as data; the projection it leads to is decided by
        // ShadowMediaProjectionManager.grants, not by this intent.
        shadowOf(screen).receiveResult(asked, answer, new Intent());
    }

    /** Starts the share from the More menu, where capture is granted, and ends it there. */
    private void shareAndEndFromTheMenu() throws Exception {
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_share_start);
        // In this helper no capture answer is given, unlike share; the share counts as started
        // once the room and the panel agree.
        await(() -> ME.equals(room().shareMobile) && screen.controlPannel.sharing);
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_share_end);
        // An ended share leaves an empty sharer number in the room, not a null.
        await(() -> room().shareMobile.isEmpty() && !screen.controlPannel.sharing);
    }

    private static void rotate(ServiceController<ScreenChangeService> service, int orientation) {
        Configuration config = new Configuration();
        config.orientation = orientation;
        // Calls the service's callback directly, since no real rotation happens in the test.
        service.get().onConfigurationChanged(config);
        // The service's reaction is handed on through the main looper, so it is run here before
        // the caller reads FrameData.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bytes of the stream that arrived at the RTMP ingest. */
    private static long ingested(String path) {
        // Zero for a stream path the ingest never received.
        return LiveBackend.pushed.getOrDefault(path, 0L);
    }

    /** Fetches the status and waits until the screen has taken it in. */
    private void poll() throws Exception {
        // Waits for a status check already running to end, so the callback below belongs to this
        // fetch and not to an earlier one.
        await(() -> !screen.controller.checkingStatus.get());
        boolean[] done = new boolean[1];
        // The callback sets the flag whatever the outcome; ok is ignored, so a failed fetch still
        // ends the wait.
        screen.controller.checkStatus((action, ok) -> done[0] = true);
        await(() -> done[0]);
    }

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }

    @Test
    public void k1MicStartsTheCallThenTogglesAndUnderForcedMuteAsksToSpeak() throws Exception {
        enter(OTHER);
        tap(screen.controlPannel.muteBtn);
        // The first tap only shows the registering notice and leaves registration unfinished.
        assertEquals(app.getString(R.string.sipcall_conf_registering), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.controller.isRegOk());
        tap(screen.controlPannel.muteBtn);
        // The call is not up straight after the second tap; only the SIP core's report sets
        // inCall.
        assertFalse(screen.controlPannel.inCall);
        await(() -> screen.controlPannel.inCall);
        boolean mic = screen.controlPannel.micEnabled;
        tap(screen.controlPannel.muteBtn);
        assertEquals(!mic, screen.controlPannel.micEnabled);
        // The server stores micStatus as "1" for an open mic and "0" for a muted one, so the
        // wanted value is the opposite of the state before the toggle.
        String want = mic ? "0" : "1";
        await(() -> want.equals(member(ME).getString("micStatus")));
        // Leaves the mic muted, so the next tap under forced mute is an attempt to unmute.
        if (screen.controlPannel.micEnabled) {
            tap(screen.controlPannel.muteBtn);
        }

        // Room mute mode "2" is the mode under which the screen reports forced mute after the next
        // status.
        room().muteMode = "2";
        poll();
        assertTrue(screen.conf.isForceMute());
        tap(screen.controlPannel.muteBtn);
        // Under forced mute the tap does not open the mic; the screen asks through a dialog
        // instead.
        assertFalse(screen.controlPannel.micEnabled);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.app_conf_me_unmute_when_force_mute), shadowOf(ask).getMessage().toString());
    }

    @Test
    public void k2SpeakerTogglesAndIsRefusedWithHeadset() throws Exception {
        enter(OTHER);
        // The starting state depends on the device's defaults, so the test toggles relative to it
        // and checks the system's speakerphone too.
        boolean on = screen.controlPannel.speakerOn;
        tap(screen.controlPannel.speakerBtn);
        assertEquals(!on, screen.controlPannel.speakerOn);
        assertEquals(!on, audio().isSpeakerphoneOn());
        // Brings the speaker on, so that the next tap turns it off for certain.
        if (!screen.controlPannel.speakerOn) {
            tap(screen.controlPannel.speakerBtn);
        }
        tap(screen.controlPannel.speakerBtn);
        assertFalse(screen.controlPannel.speakerOn);

        // A wired headset among the output devices makes the screen refuse the speaker and leave
        // the system route as it was.
        shadowOf(audio()).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        tap(screen.controlPannel.speakerBtn);
        assertFalse(screen.controlPannel.speakerOn);
        assertFalse(audio().isSpeakerphoneOn());
        assertEquals(app.getString(R.string.app_conf_please_remove_audio_plugin_before_use_speaker), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void k3CameraOnPublishesAndIsReportedThenRefusedWhileSharing() throws Exception {
        enter(OTHER);
        joinCall();
        assertEquals(View.VISIBLE, screen.controlPannel.cameraBtn.getVisibility());
        // The RTMP path for a member's camera is /conf/ followed by confId, an underscore and the
        // number; cleared first so bytes from an earlier run do not count.
        String stream = "/conf/" + confId + "_" + ME;
        LiveBackend.pushed.remove(stream);
        tap(screen.controlPannel.cameraBtn);
        assertTrue(screen.controlPannel.cameraEnabled);
        await(() -> "1".equals(member(ME).getString("cameraStatus")));
        // Outside a WebRTC or SIP video conference, the camera is published through the RTMP
        // publisher.
        assertTrue(screen.controlPannel.videoEngine instanceof unnamed.RtmpPublisher);
        // The camera's frames arrive at the conference's stream on the RTMP ingest.
        feedCamera(() -> ingested(stream) > 0);
        tap(screen.controlPannel.cameraBtn);
        assertFalse(screen.controlPannel.cameraEnabled);
        await(() -> "0".equals(member(ME).getString("cameraStatus")));

        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_share_start);
        await(() -> screen.controlPannel.sharing);
        // While sharing, the camera tap is refused with a notice to end the share first.
        tap(screen.controlPannel.cameraBtn);
        assertFalse(screen.controlPannel.cameraEnabled);
        assertEquals(app.getString(R.string.app_conf_end_share_first), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void k3SwitchFrontBackThenSipVideoCameraGoesThroughTheCall() throws Exception {
        enter(OTHER);
        joinCall();
        tap(screen.controlPannel.cameraBtn);
        View switchCamera = screen.findViewById(R.id.switch_camera);
        assertEquals(View.VISIBLE, switchCamera.getVisibility());
        // The publisher is read from the RTMP engine that the camera tap created; the cast fails
        // if any other engine is in use.
        net.midezo.yasea.SrsPublisher publisher = ((unnamed.RtmpPublisher) screen.controlPannel.videoEngine).publisher;
        boolean front = publisher.isUsingFrontCamera();
        tap(switchCamera);
        assertEquals(!front, publisher.isUsingFrontCamera());
        // With one camera there is nothing to switch to.
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        tap(switchCamera);
        assertEquals(app.getString(R.string.app_conf_only_one_camera_cant_switch), ShadowToast.getTextOfLatestToast());
        // Turns the camera off again before the conference is switched to SIP video.
        tap(screen.controlPannel.cameraBtn);

        // SIP video: the camera button turns the camera on and off in the SIP call, with no RTMP push,
        // and reports it; without a call it is refused.
        conf.put("sipVideo", true);
        poll();
        // The sipVideo flag, once polled, swaps the video panel for the one that shows the SIP
        // call's video.
        assertTrue(screen.videoPannel instanceof VideoPannel2Linphone);
        String stream = "/conf/" + confId + "_" + ME;
        LiveBackend.pushed.remove(stream);
        tap(screen.controlPannel.cameraBtn);
        await(() -> "1".equals(member(ME).getString("cameraStatus")));
        tap(screen.controlPannel.cameraBtn);
        await(() -> "0".equals(member(ME).getString("cameraStatus")));
        // In SIP video mode no bytes reach the RTMP path that was cleared above.
        assertFalse(LiveBackend.pushed.containsKey(stream));
        // With the call hung up, the camera tap asks for the mic first instead of opening the
        // camera.
        CallManager.getInstance().hangUp();
        tap(screen.controlPannel.cameraBtn);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.app_conf_turn_on_mic_first)));
    }

    @Test
    public void k3CameraSetToOnByDefaultOpensOnJoiningTheCallAndIsOffBefore() throws Exception {
        // commit writes the setting synchronously, so it is in place before the screen reads it on
        // entering.
        app.getSharedPreferences("settings", 0).edit().putBoolean("cameraDefault", true).commit();
        enter(OTHER);
        // Out of the call the camera is off, so a share is not refused for it.
        assertFalse(screen.controlPannel.cameraEnabled);
        // This share starts and ends without being refused, which shows that the camera is not yet
        // open while out of the call.
        shareAndEndFromTheMenu();
        // Joining the call opens it and reports it.
        joinCall();
        assertTrue(screen.controlPannel.cameraEnabled);
        await(() -> "1".equals(member(ME).getString("cameraStatus")));
    }

    @Test
    public void k4ShareStartsAndEndsAndIsRefusedWithoutTheRight() throws Exception {
        enter(OTHER);
        joinCall();
        // The system hands out no projection: the share fails to open, says so and ends.
        ShadowMediaProjectionManager.grants = false;
        share(Activity.RESULT_OK);
        // The share is closed on both sides even though capture was answered with RESULT_OK.
        await(() -> room().shareMobile.isEmpty() && !screen.controlPannel.sharing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.screen_error_code_open)));
        ShadowMediaProjectionManager.grants = true;

        // The screen's frames arrive at the conference's stream on the RTMP ingest; stopping the
        // capture from the system ends the share.
        String stream = "/conf/" + confId + "_" + ME;
        LiveBackend.pushed.remove(stream);
        share(Activity.RESULT_OK);
        await(() -> ingested(stream) > 0 && ShadowToast.showedToast(app.getString(R.string.screen_showing)));
        // Each rotation that ScreenChangeService broadcasts resizes the recorder while the share runs.
        ServiceController<ScreenChangeService> rotations =
                Robolectric.buildService(ScreenChangeService.class).create();
        rotate(rotations, Configuration.ORIENTATION_LANDSCAPE);
        // Landscape gives a recorder size of 960 by 540.
        assertEquals(960, FrameData.videoWidth);
        assertEquals(540, FrameData.videoHeight);
        rotate(rotations, Configuration.ORIENTATION_PORTRAIT);
        // Portrait swaps the sides, so the width becomes 540.
        assertEquals(540, FrameData.videoWidth);
        // Stands for the system ending the capture; the screen then ends the share in the room
        // too.
        unnamed.ScreenCaptureMonitor.notifyStop();
        await(() -> room().shareMobile.isEmpty() && !screen.controlPannel.sharing);
        rotate(rotations, Configuration.ORIENTATION_LANDSCAPE);
        // Rotation after the share ended no longer resizes: the width stays at the portrait 540.
        assertEquals(540, FrameData.videoWidth);
        rotations.destroy();

        shareAndEndFromTheMenu();

        // Share right "2" limits sharing to the host, and OTHER is the host here.
        room().shareRight = "2";
        poll();
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_share_start);
        assertEquals(app.getString(R.string.app_conf_share_only_host), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.controlPannel.sharing);
    }

    @Test
    public void k3k4WebRtcConferencePublishesTheCameraAndTheShareThroughThePublishApi() throws Exception {
        enter(OTHER, "enableWebrtcPushStream", true);
        joinCall();
        // For WebRTC the camera and the share go to the same URL, which the publish API receives
        // as streamurl.
        String stream = InConfBackend.rtcUrl(confId, ME);
        // The most recent RtcBackend instance, as it stands after joining the call.
        RtcBackend rtc = RtcBackend.last;
        tap(screen.controlPannel.cameraBtn);
        assertTrue(screen.controlPannel.videoEngine instanceof unnamed.RtcStreamController);
        // The preview runs once the camera is open, and its frames reach the server.
        assertTrue(shadowOf(CameraController.getInstance().getCamera()).isPreviewing());
        feedCamera(() -> rtc.frames.getOrDefault(stream, 0L) > 0);
        assertEquals(stream, rtc.publishes.get(0).getString("streamurl"));
        tap(screen.controlPannel.cameraBtn);
        // Turning the camera off unpublishes the stream, so it leaves the publishing map.
        await(() -> !rtc.publishing.containsKey(stream));

        // The share goes to the same stream through the publish API.
        long camera = rtc.frames.get(stream);
        share(Activity.RESULT_OK);
        await(() -> rtc.frames.get(stream) > camera && ShadowToast.showedToast(app.getString(R.string.screen_showing)));
        // One publish for the camera and one for the share.
        assertEquals(2, rtc.publishes.size());
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_share_end);
        await(() -> !screen.controlPannel.sharing && !rtc.publishing.containsKey(stream));
    }

    @Test
    public void k5MoreMenuOpensFilterPreviewWhosePickIsKeptAndHelp() throws Exception {
        enter(OTHER);
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_camera_filter);
        // Filled in by the filter row's tap; the camera view is reparented into this popup.
        unnamed.CameraPreviewPopup preview = screen.controlPannel.previewPopup;
        assertTrue(preview.isShowing());
        // The camera's view fills the popup, sized to the camera's picture; a picked filter is kept
        // for the RTMP and WebRTC publishers made after it.
        View camera = screen.controlPannel.videoView;
        assertTrue(camera.getParent() == preview.root && camera.getVisibility() == View.VISIBLE);
        // The popup and the camera view must have the same size on both sides.
        assertEquals(preview.getWidth(), camera.getLayoutParams().width);
        assertEquals(preview.getHeight(), camera.getLayoutParams().height);
        // One entry per filter in BEAUTY_FILTERS.
        assertEquals(unnamed.ConfRecordStore.BEAUTY_FILTERS.length, preview.filterList.getChildCount());
        // Entry 9 is picked and must stay marked as selected.
        tap(preview.filterList.getChildAt(9));
        assertTrue(preview.filterList.getChildAt(9).isSelected());
        android.view.SurfaceView surface = new android.view.SurfaceView(screen);
        // Publishers built after the pick start with that filter, whichever kind is built.
        assertEquals(unnamed.BeautyFilter.wm_meibai, new unnamed.RtmpPublisher(screen, surface).publisher.filter);
        assertEquals(unnamed.BeautyFilter.wm_meibai, new unnamed.RtcStreamController(screen, surface).publisher.filter);
        preview.dismiss();
        // Dismissing the popup takes the camera view back out of it.
        assertTrue(camera.getParent() != preview.root);
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_customer_service_and_help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals("com.ralreno.oncon.activity.WebViewActivity", help.getComponent().getClassName());
        assertEquals("from_conf", help.getStringExtra("from"));

        // In a SIP video conference the camera's view is the call's TextureView, which has no
        // publisher to preview the filters through: the preview stays closed.
        enter(OTHER, "sipVideo", true);
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_camera_filter);
        assertFalse(screen.controlPannel.previewPopup.isShowing());
        // No video engine exists in this mode, which is why there is nothing to preview through.
        assertNull(screen.controlPannel.videoEngine);
    }

    @Test
    public void k6HangUpExitsAsMemberAndDestroysAsHost() throws Exception {
        enter(OTHER);
        joinCall();
        tap(screen.controlPannel.hangUpBtn);
        tapRow(screen.controller.hangupPopup, R.string.app_conf_exit_metting);
        await(() -> screen.isFinishing());
        // A member who exits is left in the room with state "0".
        assertEquals("0", member(ME).getString("state"));
        // The call log for a member who exits records the call as answered.
        assertEquals(unnamed.CallLogData.Status.ANSWERED, unnamed.CallLogManager.getInstance().currentLog.status);
        // The closed screen leaves no network callback with the system.
        screenController.destroy();
        screenController = null;
        // After destroy the system holds no network callback for the app, so a screen that
        // registers one must release it when it closes.
        assertTrue(shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).getNetworkCallbacks().isEmpty());

        // Entered as host this time, so the hang-up menu offers destroying the meeting.
        enter(ME);
        tap(screen.controlPannel.hangUpBtn);
        tapRow(screen.controller.hangupPopup, R.string.app_conf_destroy_metting);
        await(() -> screen.isFinishing());
        // A destroyed meeting's room has status "0"; the host's call log records it as cancelled.
        assertEquals("0", room().status);
        assertEquals(unnamed.CallLogData.Status.CANCEL, unnamed.CallLogManager.getInstance().currentLog.status);

        // A member left alone (the host is not in it) is offered only the end, and ends it for everyone.
        enter(THIRD);
        server.inConf.leave(confId, OTHER);
        poll();
        tap(screen.controlPannel.hangUpBtn);
        // The exit row is absent from this menu, not just disabled.
        assertNull(find(screen.controller.hangupPopup.window.getContentView(), app.getString(R.string.app_conf_exit_metting)));
        tapRow(screen.controller.hangupPopup, R.string.app_conf_destroy_metting);
        await(() -> screen.isFinishing());
        assertEquals("0", room().status);
        assertEquals("0", member(ME).getString("state"));
    }

    @Test
    public void k7HostMutesAllHandsOverHostAndAMemberIsRefused() throws Exception {
        enter(ME);
        server.inConf.join(confId, THIRD, "Tom");
        poll();
        assertEquals(View.VISIBLE, screen.controlPannel.muteAllLayout.getVisibility());
        tap(screen.controlPannel.muteAllLayout);
        tapRow(screen.controller.listPopup, R.string.app_conf_mic_mute_menu_item);
        // Muting all sets the room's mute mode to "1" and closes every member's mic, shown here by
        // OTHER.
        await(() -> "1".equals(room().muteMode) && "0".equals(member(OTHER).getString("micStatus")));

        // Opens the member menu directly instead of by a long press.
        screen.showMemberMenu(screen.conf.getMember(OTHER));
        tapRow(screen.controller.listPopup, R.string.app_conf_set_host);
        await(() -> OTHER.equals(room().host));
        poll();
        // After handing over host and polling, the screen no longer treats itself as host.
        assertFalse(screen.controller.isSelfHost());
        tap(screen.controlPannel.muteAllLayout);
        assertEquals(app.getString(R.string.app_conf_mute_all_no_right), ShadowToast.getTextOfLatestToast());
    }

    /** The member's menu as a long press opens it, then its row showing textId. */
    private void memberMenu(String mobile, int textId) {
        // Spaces this menu from the previous tap, as tap does, so the row tap that follows is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.showMemberMenu(screen.conf.getMember(mobile));
        tapRow(screen.controller.listPopup, textId);
    }

    @Test
    public void k7HostLocksJoiningAndPutsOnMainScreenPinsRenamesAndKicksAMember() throws Exception {
        enter(ME);
        tap(screen.findViewById(R.id.status_lock));
        tapRow(screen.controller.lockPopup, R.string.app_conf_lock);
        // Locking sets the room's join mode to "0"; unlocking sets it back to "1".
        await(() -> "0".equals(room().joinMode) && screen.conf.isJoinLocked());
        tap(screen.findViewById(R.id.status_lock));
        tapRow(screen.controller.lockPopup, R.string.app_conf_unlock);
        await(() -> "1".equals(room().joinMode));

        // A camera that is on with a stream URL makes OTHER a member with video, which the main
        // screen can show.
        room().member(OTHER).put("cameraStatus", "1").put("rtmpUrl", InConfBackend.pushUrl(confId, OTHER));
        poll();
        memberMenu(OTHER, R.string.app_conf_set_main_screen);
        await(() -> OTHER.equals(room().mainScreen));
        poll();
        // With a main screen set in the room, the screen switches to the main screen panel.
        assertTrue(screen.videoPannel instanceof VideoPannel4);
        memberMenu(OTHER, R.string.conf_lock_video);
        // The pin is a local choice: no server round trip is awaited before the check.
        assertTrue(screen.conf.isVideoLocked(screen.conf.getMember(OTHER)));

        memberMenu(OTHER, R.string.app_conf_rename);
        // The name is typed into the dialog and confirmed through its positive button; the dialog
        // must close once the server has the name.
        screen.controller.renameDialog.setName("Olga B");
        tap(screen.controller.renameDialog.getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> "Olga B".equals(member(OTHER).getString("name")) && !screen.controller.renameDialog.isShowing());
        memberMenu(OTHER, R.string.conf_remove);
        // Removing a member leaves it in the room with state "0".
        await(() -> "0".equals(member(OTHER).getString("state")));
    }

    @Test
    public void k7HostAddsAMemberCallsNotifiesAndRemovesItAndLetsARaisedHandSpeak() throws Exception {
        enter(ME);
        // The IM app's contact picker hands the picked numbers to the conference.
        java.util.HashMap<String, Object> picked = new java.util.HashMap<>();
        picked.put(THIRD, "Tom");
        // The picked numbers map to display names.
        screen.controller.addMembers(picked);
        await(() -> server.requestsOfType("video_conf_invite_notify").size() == 1 && room().member(THIRD) != null);
        // An added member starts in the room with state "3", and one invite notice is sent for it.
        assertEquals("3", member(THIRD).getString("state"));
        poll();
        memberMenu(THIRD, R.string.app_conf_call_invite);
        await(() -> server.requestsOfType("video_conf_invite_notify").size() == 2);
        // Calling the member sends a second notice with notify type default; sending the notice
        // sends a third with type im.
        assertEquals("default", lastRequest("video_conf_invite_notify").getString("notify_type"));
        memberMenu(THIRD, R.string.app_conf_send_noti);
        await(() -> server.requestsOfType("video_conf_invite_notify").size() == 3);
        assertEquals("im", lastRequest("video_conf_invite_notify").getString("notify_type"));
        memberMenu(THIRD, R.string.conf_remove);
        // Removing a member who never joined takes it out of the room completely.
        await(() -> room().member(THIRD) == null);

        // A muted member with an apply id is a raised hand, which the host is shown as a hand
        // view.
        room().member(OTHER).put("micStatus", "0").put("applyId", "apply_" + OTHER);
        poll();
        assertEquals(View.VISIBLE, screen.controlPannel.raiseHandView.getVisibility());
        tap(screen.controlPannel.raiseHandView);
        tapRow(screen.controlPannel.raiseHandView.menu, R.string.app_conf_open_mic);
        // Letting the hand speak opens the member's mic and clears its apply id.
        await(() -> "1".equals(member(OTHER).getString("micStatus")) && member(OTHER).getString("applyId").isEmpty());
        poll();
        assertEquals(View.GONE, screen.controlPannel.raiseHandView.getVisibility());
    }

    @Test
    public void k8RaiseHandThenVisitorByPlayerWhenMutedAndBackToSipWhenUnmuted() throws Exception {
        // The conference moves a muted member to visitor after a second.
        enter(OTHER, "joinSpanModeTime", 1);
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_raise_hand);
        // Raising a hand gives ME an apply id in the room; lowering it clears the id.
        await(() -> !member(ME).getString("applyId").isEmpty() && screen.conf.handRaised);
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_hand_down);
        await(() -> member(ME).getString("applyId").isEmpty() && !screen.conf.handRaised);

        joinCall();
        if (screen.controlPannel.micEnabled) {
            tap(screen.controlPannel.muteBtn);
        }
        // Two seconds of looper time pass the one-second span, so the muted member becomes a
        // visitor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.conf.isVisitorMode());
        // As a visitor the screen plays the conference's voice stream and ends the SIP call.
        assertEquals(InConfBackend.voiceUrl(confId), screen.controller.voicePlayer.url);
        assertFalse(screen.controller.isCallActive());
        // Unmuting as a visitor returns to SIP audio, with the call active and the mic open.
        tap(screen.controlPannel.muteBtn);
        assertTrue(screen.conf.isSipAudio());
        assertTrue(screen.controller.isCallActive());
        assertTrue(screen.controlPannel.micEnabled);
    }

    @Test
    public void k9TapsAndLongPressesOnTilesAndStrip() throws Exception {
        enter(OTHER);
        VideoPannel2 pannel = (VideoPannel2) screen.videoPannel;
        assertTrue(screen.controlPannel.isControlsVisible());
        // A tap on the tile hides the control bar.
        pannel.videoView.performClick();
        assertFalse(screen.controlPannel.isControlsVisible());
        // Spaces the long press from the tap before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pannel.videoView.performLongClick();
        assertTrue(screen.controller.listPopup.isShowing());
        screen.controller.listPopup.dismiss();

        int other = screen.membersPannel.members.indexOf(screen.conf.getMember(OTHER));
        // Picking OTHER in the strip moves that member onto the big tile.
        screen.membersPannel.itemClickListener.onItemClick(null, other);
        assertEquals(OTHER, pannel.videoView.mobile);
    }

    @Test
    public void k9OwnCameraOnTheMainScreenShowsAndTakesTapAndLongPress() throws Exception {
        enter(OTHER);
        joinCall();
        tap(screen.controlPannel.cameraBtn);
        // The host puts this member on the main screen while its camera is on: the main screen
        // panel shows the camera's preview from the next status on.
        room().mainScreen = ME;
        poll();
        VideoPannel4 main = (VideoPannel4) screen.videoPannel;
        View camera = screen.controlPannel.videoView;
        // The panel is swapped on the first poll; time and a second poll let the camera view move
        // into it and be laid out with a width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.getParent() == main.rootLayout && camera.getWidth() > 0);
        // A tap on the preview shows or hides the control bar; a long press opens the own menu.
        boolean controls = screen.controlPannel.isControlsVisible();
        // A hold of 0 ms is a tap, which flips the control bar.
        touch(camera, 0);
        assertEquals(!controls, screen.controlPannel.isControlsVisible());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A one-second hold is a long press, which opens the own menu.
        touch(camera, 1000);
        assertTrue(screen.controller.listPopup.isShowing());
    }

    @Test
    public void k10JoinNoticeHostChangeAndKick() throws Exception {
        // The multiUser setting is on here, and the join notice for Tom is checked under it.
        app.getSharedPreferences("settings", 0).edit().putBoolean("multiUser", true).commit();
        enter(OTHER);
        server.inConf.join(confId, THIRD, "Tom");
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        // A member's join reaches the screen as a notice naming them.
        assertEquals(app.getString(R.string.app_conf_somebody_enter_meeting, "Tom"), ShadowToast.getTextOfLatestToast());
        room().host = ME;
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_conf_host_set_u_host), ShadowToast.getTextOfLatestToast());
        // A member removed from the room by the server ends the screen.
        server.inConf.leave(confId, ME);
        poll();
        await(() -> screen.isFinishing());
    }

    @Test
    public void k10ShareByAnotherLockAndSignedInElsewhere() throws Exception {
        enter(OTHER);
        joinCall();
        // Set in the room as if OTHER had started sharing.
        room().shareMobile = OTHER;
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        // startsWith, because the shown notice may run on after the formatted text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.app_conf_someone_start_screen_share, "Olga")));
        room().shareMobile = "";
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_conf_someone_end_screen_share), ShadowToast.getTextOfLatestToast());
        // Another member's share ends this one's.
        tap(screen.controlPannel.moreBtn);
        tapRow(screen.controller.moreMenu, R.string.app_conf_share_start);
        await(() -> screen.controlPannel.sharing);
        // OTHER taking over while this screen shares ends the local share, with a notice naming
        // OTHER.
        room().shareMobile = OTHER;
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_conf_someone_start_screen_share_and_occupy_yours, "Olga"), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.controlPannel.sharing);

        // Lock and unlock by the host each reach members as a notice after the next poll.
        room().joinMode = "0";
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_conf_host_has_locked), ShadowToast.getTextOfLatestToast());
        room().joinMode = "1";
        poll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_conf_host_has_unlocked), ShadowToast.getTextOfLatestToast());

        // The IM server tells that this account entered the conference on another device (extension message 66).
        com.ralreno.oncon.api.SIXmppMessage elsewhere = new com.ralreno.oncon.api.SIXmppMessage();
        elsewhere.to = ME;
        elsewhere.textContent = "m1_extend_msg@@@vendor-app@@@v1.0|||type=66|||confId=" + confId;
        // Sent through the stubbed IM connection to ME; the screen closes, shows the other-device
        // notice and clears ConfNotifier's current conference.
        stub.im.ImConnection.get().send(elsewhere);
        await(() -> screen.isFinishing());
        assertEquals(app.getString(R.string.app_conf_inconf_other_device), ShadowToast.getTextOfLatestToast());
        assertEquals(null, unnamed.ConfNotifier.currentConf);
    }

    /** The next started activity of the given class, skipping others. */
    private Intent started(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains every started activity each round and keeps the last one of the wanted class,
            // so screens started on the way are skipped.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void k11ShareInviteMemberListAndJoinWindowAndAMemberIsRefused() throws Exception {
        enter(ME);
        server.inConf.join(confId, THIRD, "Tom");
        // THIRD joins and leaves again, so the room lists it as not joined.
        server.inConf.leave(confId, THIRD);
        poll();
        // The status row in the layout is the panel that the control panel works with.
        assertEquals(screen.findViewById(R.id.status_pannel), screen.controlPannel.statusPannel);

        // Share: the server's text copied (notice "11"), sent to contacts, and to WeChat once it is set up and installed.
        com.umeng.socialize.PlatformConfig.setWeixin("wx-app", "secret");
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Item 1 has no label checked; it is checked through the activity it starts instead.
        String[] labels = {app.getString(R.string.app_conf_share_type_item_copy), null, app.getString(R.string.app_conf_share_type_item_wechat)};
        for (int item = 0; item < 3; item++) {
            tap(screen.findViewById(R.id.status_share));
            await(() -> screen.controller.shareDialog != null && screen.controller.shareDialog.isShowing());
            android.widget.GridView grid = screen.controller.shareDialog.getGridView();
            assertEquals(3, grid.getAdapter().getCount());
            assertTrue(labels[item] == null || labels[item].equals(grid.getAdapter().getItem(item)));
            grid.performItemClick(null, item, item);
            // Each pick closes the dialog, so the loop reopens it for the next item.
            assertFalse(screen.controller.shareDialog.isShowing());
            if (item == 1) {
                Intent contacts = started(com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2.class);
                // Sending to contacts starts the contact screen with launch 26 and conference type
                // "1".
                assertEquals(26, contacts.getIntExtra("launch", 0));
                assertEquals("1", contacts.getStringExtra("conf_type"));
            }
        }
        String copied = app.getSystemService(android.content.ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text carries the conference's pass.
        assertTrue(copied, copied.contains(conf.getString("confPass")));
        // Two notices are sent, for channel "11" and channel "2" in that order.
        await(() -> server.conf.notices.size() == 2);
        assertEquals("11", server.conf.notices.get(0).getString("channel"));
        assertEquals("2", server.conf.notices.get(1).getString("channel"));

        // Invite from contacts, and from the conference's group once there is one.
        tap(screen.findViewById(R.id.status_invite));
        tapRow(screen.controller.inviteMenu, R.string.conf_invite_from_contact);
        // Inviting from contacts starts the same contact screen, with launch 24.
        assertEquals(24, started(com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2.class).getIntExtra("launch", 0));
        // The group is created under the conference's id, and the group invite passes that id as
        // groupId.
        stub.im.ImConnection.get().addGroup(confId, "Weekly");
        tap(screen.findViewById(R.id.status_invite));
        tapRow(screen.controller.inviteMenu, R.string.conf_invite_from_group);
        assertEquals(confId, started(com.ralreno.oncon.app.im.ui.IMGroupVideoConfMemInviteActivity.class).getStringExtra("groupId"));

        // The member list: a tap opens the member's actions.
        tap(screen.findViewById(R.id.status_members));
        android.widget.ListView list = (android.widget.ListView) screen.controller.memberListWindow.window.getContentView();
        int olga = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Keeps the last row whose text starts with Olga; it stays -1 if there is none, and
            // the click below then has no valid position.
            olga = list.getAdapter().getItem(i).toString().startsWith("Olga") ? i : olga;
        }
        list.performItemClick(null, olga, olga);
        assertTrue(screen.controller.listPopup.isShowing());
        screen.controller.listPopup.dismiss();
        screen.controller.memberListWindow.dismiss();

        // The join window lists who is not in; a tap calls the member.
        tap(screen.findViewById(R.id.status_not_joined));
        android.widget.ListView notJoined = (android.widget.ListView) screen.controller.joinWindow.window.getContentView();
        // The list fills in after a fetch, so the wait is for exactly one entry.
        await(() -> notJoined.getAdapter() != null && notJoined.getAdapter().getCount() == 1);
        assertEquals("Tom", notJoined.getAdapter().getItem(0));
        notJoined.performItemClick(null, 0, 0);
        await(() -> app.getString(R.string.app_conf_call_success).equals(ShadowToast.getTextOfLatestToast()));
        // The tap calls THIRD: the call is reported as made and THIRD's state becomes "3".
        assertEquals("3", member(THIRD).getString("state"));
        screen.controller.joinWindow.dismiss();

        // A member who is not the host may neither share nor invite.
        room().host = OTHER;
        poll();
        tap(screen.findViewById(R.id.status_share));
        assertEquals(app.getString(R.string.app_conf_mem_cant_share_alert), ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.status_invite));
        assertEquals(app.getString(R.string.app_conf_mem_cant_addmem_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void k13TilePlaysAMembersStreamAndReplaysAfterANetworkChange() throws Exception {
        enter(OTHER);
        room().member(OTHER).put("cameraStatus", "1").put("rtmpUrl", InConfBackend.pushUrl(confId, OTHER));
        poll();
        int other = screen.membersPannel.members.indexOf(screen.conf.getMember(OTHER));
        screen.membersPannel.itemClickListener.onItemClick(null, other);
        VideoView tile = ((VideoPannel2) screen.videoPannel).videoView;
        assertTrue(tile.isVideoPlaying());
        // An RTMP conference plays the member's push URL through the PL player.
        assertEquals(InConfBackend.pushUrl(confId, OTHER), ((com.ralreno.oncon.app.conf.videoview.PLVideoView) tile.player).url);
        // The first frame's playback record goes to the statistics log.
        boolean reported = false;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(unnamed.StatsReporter.TAG)) {
            JSONObject record = new JSONObject(item.msg);
            // Each log line for the tag holds a JSON record; one of them must be a stream-read
            // event for this member's URL.
            reported |= "meeting_videostream_read".equals(record.getString("event")) && InConfBackend.pushUrl(confId, OTHER).equals(record.getString("stream"));
        }
        assertTrue(reported);

        // A conference that pushes by WebRTC plays its members by the WebRTC player.
        enter(OTHER, "enableWebrtcPushStream", true);
        room().member(OTHER).put("cameraStatus", "1").put("rtmpUrl", InConfBackend.pushUrl(confId, OTHER))
                .put("webrtcUrl", InConfBackend.rtcUrl(confId, OTHER));
        poll();
        screen.membersPannel.itemClickListener.onItemClick(null, screen.membersPannel.members.indexOf(screen.conf.getMember(OTHER)));
        tile = ((VideoPannel2) screen.videoPannel).videoView;
        assertTrue(tile.isVideoPlaying());
        // With WebRTC pushing on, the tile plays the member's WebRTC URL through the QNRT player.
        assertEquals(InConfBackend.rtcUrl(confId, OTHER), ((com.ralreno.oncon.app.conf.videoview.QNRTVideoView) tile.player).url);
        for (com.ralreno.oncon.app.sip.util.NetworkChangeReceiver.OnNetChangeListener l : com.ralreno.oncon.app.sip.util.NetworkChangeReceiver.listeners) {
            // Code -1 is handed to every registered listener; after it the tile is no longer
            // playing.
            l.onNetChange(-1);
        }
        assertFalse(tile.isVideoPlaying());
        // A connectivity broadcast (an empty intent here) starts playback again on the same tile.
        new com.ralreno.oncon.app.sip.util.NetworkChangeReceiver().onReceive(app, new Intent());
        assertTrue(tile.isVideoPlaying());
    }
}
