/*
 * Gives every live test a fresh backend, a signed-in host account, a chat group of its own and two
 * shadow cameras, and tears down what the test opened. Activities opened through open or
 * openController are kept in opened. After the test they are destroyed in reverse order, and then
 * the float window and the camera info are cleared. waitFor is the only wait the tests use: it
 * idles the main looper and polls a condition for up to eight seconds of wall time, so work on
 * background threads and sockets can finish.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import stub.backend.BackendServer;
import stub.im.ImConnection;
import unnamed.AppStartup;
import unnamed.CallManager;
import unnamed.VideoLiveApi;
import unnamed.VideoLiveInfo;

/** The live tests' common start: the backend, the signed-in user, a chat group, two cameras. */
public abstract class LiveTestBase {

    /**
     * Static, so the count carries on across tests in the same JVM and each instance gets the next
     * number.
     */
    private static final AtomicInteger groups = new AtomicInteger();
    /** A group of this test only (the app's caches outlive a test). */
    public final String group = "group" + groups.incrementAndGet();
    /**
     * Controllers that clearFloat destroys, kept in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    public BackendServer server;
    public MyApplication app;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        app = MyApplication.getInstance();
        AccountData.getInstance().setBindphonenumber("13800000001");
        // The host's account; the start request's liveCreator is expected to be this uuid.
        AccountData.getInstance().setOnconUuid("uuid-host");
        // The group must exist on the IM stub before a live or a chat uses it.
        ImConnection.get().addGroup(group, "Team");
        // A SIP call that another test left running would refuse every live.
        if (CallManager.getInstance() != null) {
            CallManager.getInstance().terminate();
        }
        // A back camera at id 0 and a front camera at id 1 give camera switching two cameras to
        // choose from.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Starts the activity as Android would; it is destroyed after the test. */
    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, as the platform would.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    public <T extends Activity> ActivityController<T> openController(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller;
    }

    @After
    public void clearFloat() {
        // Newest first, so a screen opened from another screen is destroyed before its opener.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // The float window is app-wide state and would outlive the activities.
        LiveController.destroyFloatView();
        ShadowCamera.clearCameraInfo();
    }

    /** Runs the main looper until the condition holds (background tasks and sockets included). */
    public static void waitFor(BooleanSupplier condition) {
        // Eight seconds of wall time, polled about every 10 ms after each idle.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked, so the wait ends at once instead of
                // swallowing it.
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in time");
    }

    /** A live the host started in the group through the API. */
    public VideoLiveInfo startLiveOnServer(String name) {
        VideoLiveInfo live = new VideoLiveInfo();
        live.groupId = group;
        live.liveName = name;
        // startLive fills this same object, so callers read liveId and playUrl from it afterwards.
        new VideoLiveApi(app).startLive(live);
        return live;
    }

    public static Intent liveIntent(Class<?> cls, VideoLiveInfo live) {
        // Sets the component by name and puts the live under LIVE_DATA_KEY, so the screen opened
        // with this intent finds the live there.
        return new Intent().setClassName("com.ralreno.oncon", cls.getName()).putExtra(LiveController.LIVE_DATA_KEY, live);
    }
}
