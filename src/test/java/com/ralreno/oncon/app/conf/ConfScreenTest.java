package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** K1-K11, K13: the conference screen entered from the launcher through H1, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfScreenTest {
    private static final String ME = "13800000000";
    private static final String HOST = "13900000001";

    private Application app;
    private BackendServer server;
    private JSONObject conf;
    private ConfActivity screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        AccountData.getInstance().setBindphonenumber(ME);
        conf = server.conf.addConference("Weekly", HOST);
        server.inConf.join(conf.getString("confId"), HOST, "Hana");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out");
    }

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    /** Launcher -> type the number -> enter (H1) -> the conference screen, once its status is in. */
    private void enter() throws Exception {
        Activity home = Robolectric.buildActivity(ConfEnterActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.name)).setText(conf.getString("confPass"));
        tap(home.findViewById(R.id.enter));
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        screen = Robolectric.buildActivity(ConfActivity.class, next[0]).setup().get();
        await(() -> screen.controller.isReady());
    }

    private AudioManager audio() {
        return app.getSystemService(AudioManager.class);
    }

    @Test
    public void k2SpeakerTogglesAndIsRefusedWithHeadset() throws Exception {
        enter();
        boolean on = screen.controlPannel.speakerOn;
        tap(screen.findViewById(R.id.speaker));
        assertEquals(!on, screen.controlPannel.speakerOn);
        assertEquals(!on, audio().isSpeakerphoneOn());
        if (!screen.controlPannel.speakerOn) {
            tap(screen.findViewById(R.id.speaker));
        }
        tap(screen.findViewById(R.id.speaker));
        assertFalse(screen.controlPannel.speakerOn);

        // With a headset plugged the speaker is refused.
        shadowOf(audio()).setOutputDevices(java.util.Collections.singletonList(
                org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        tap(screen.findViewById(R.id.speaker));
        assertFalse(screen.controlPannel.speakerOn);
        assertFalse(audio().isSpeakerphoneOn());
        assertEquals(app.getString(R.string.app_conf_please_remove_audio_plugin_before_use_speaker), ShadowToast.getTextOfLatestToast());
    }
}
