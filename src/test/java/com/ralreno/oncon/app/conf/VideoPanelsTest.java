package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;
import stub.backend.InConfBackend;
import unnamed.CallManager;
import unnamed.ClickGuard;

/** The video panels that the conference screen chooses by the conference's mode. */
@RunWith(RobolectricTestRunner.class)
public class VideoPanelsTest {
    private static final String ME = "13800000000";

    private BackendServer server;
    private JSONObject conf;
    private String confId;
    private ConfActivity screen;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        AccountData.getInstance().setBindphonenumber(ME);
        // The clock starts again in each test; the last tap of another test is no tap of this one.
        java.lang.reflect.Field lastClick = ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, -ClickGuard.MIN_INTERVAL);
        // A call or registration left by another test's screen is none of this one's.
        CallManager.reset();
        conf = server.conf.addConference("Weekly", "13900000001");
        confId = conf.getString("confId");
        server.inConf.join(confId, "13900000001", "Hana");
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("timed out");
    }

    /** Launcher -> the conference's number -> enter -> the conference screen, once its status is in. */
    private void enter(boolean sipVideo) throws Exception {
        // The server's setting of the conference.
        conf.put("sipVideo", sipVideo);
        Activity home = Robolectric.buildActivity(ConfEnterActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.name)).setText(conf.getString("confPass"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(R.id.enter).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        screen = Robolectric.buildActivity(ConfActivity.class, next[0]).setup().get();
        await(() -> screen.controller.isReady() && !screen.conf.getMembers().isEmpty());
    }

    private void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2400, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void gridPagesLoadMoreAndTiles() throws Exception {
        for (int i = 0; i < InConfBackend.FIRST_PAGE + 4; i++) {
            server.inConf.join(confId, String.valueOf(13700000000L + i), "M" + i);
        }
        // The grid holds while in the call of a conference that is broadcast live.
        server.inConf.rooms.get(confId).liveState = "1";
        enter(false);
        assertEquals(InConfBackend.FIRST_PAGE, screen.conf.getMembers().size());
        // Past the click guard's interval since the join tap, so the first mic tap counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.controlPannel.muteBtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.controlPannel.muteBtn.performClick();
        await(() -> screen.controlPannel.inCall);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.switch_videomode_layout).performClick();
        VideoPannel3 grid = (VideoPannel3) screen.videoPannel;
        await(() -> !grid.adapter.getData().isEmpty());
        int held = screen.conf.getMembers().size();

        // A swipe to the next page asks for the next page of members, and the grid shows them.
        drag(grid.pageView, grid.pageView.getWidth() - 5, 5);
        assertEquals(1, grid.pageView.getCurrentItem());
        await(() -> grid.adapter.getData().size() > held);
        List<JSONObject> pages = server.requestsOfType("video_conf_member_list");
        assertEquals(1, pages.get(pages.size() - 1).getInt("pageNum"));

        // A tap on a tile shows or hides the control bar; a long press opens the member's menu.
        View tile = grid.pageView.findViewHolder(grid.pageSize).itemView;
        boolean controls = screen.controlPannel.isControlsVisible();
        assertTrue(tile.performClick());
        assertNotEquals(controls, screen.controlPannel.isControlsVisible());
        tile.performLongClick();
        assertTrue(screen.controller.listPopup.isShowing());

        // Back to speech mode: the full screen panel of a live conference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.switch_videomode_layout).performClick();
        assertEquals(VideoPannel2Immersive.class, screen.videoPannel.getClass());
    }

    @Test
    public void speechPanelFollowsLiveAndMainScreen() throws Exception {
        enter(false);
        assertEquals(VideoPannel2.class, screen.videoPannel.getClass());
        // The host sets a main screen: the main screen panel; a live starts: full screen.
        server.inConf.rooms.get(confId).mainScreen = ME;
        await(() -> screen.videoPannel instanceof VideoPannel4);
        server.inConf.rooms.get(confId).liveState = "1";
        await(() -> screen.videoPannel instanceof VideoPannel2Immersive);
        VideoPannel2Immersive full = (VideoPannel2Immersive) screen.videoPannel;
        boolean controls = screen.controlPannel.isControlsVisible();
        assertTrue(full.videoView.performClick());
        assertNotEquals(controls, screen.controlPannel.isControlsVisible());
    }

    @Test
    public void sipVideoShowsTheRemoteVideoOfTheCall() throws Exception {
        enter(true);
        VideoPannel2Linphone sip = (VideoPannel2Linphone) screen.videoPannel;
        assertEquals(sip.videoTextureView, screen.controlPannel.remoteVideoView);
    }
}
