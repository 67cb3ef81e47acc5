/*
 * Checks the live list screen and the controller and API calls behind lists, counts, rights and
 * settings, all against the stubbed backend. The list test starts with an empty group, ends a live
 * on the server, then pulls to refresh and opens the new entry. The controller's run...Task
 * methods take a callback. Each test stores the callback's result in an AtomicReference and polls
 * until it is set.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ralreno.oncon.app.live.activity.LiveListActivity;
import com.ralreno.oncon.app.live.activity.LivePlaybackActivity;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ApiResult;
import unnamed.VideoLiveApi;
import unnamed.VideoLiveInfo;
import unnamed.VideoLiveListResult;

/** L8 the live list, history and count queries; L10 live rights and the live settings. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest extends LiveTestBase {

    @Test
    public void listIsEmptyThenShowsAnEndedLiveAfterRefreshAndOpensIt() {
        LiveListActivity list = open(LiveListActivity.class,
                new Intent().putExtra(LiveController.GROUP_ID_KEY, group));
        // The group has no lives yet, so the empty layout shows first.
        waitFor(() -> list.emptyOrListView.emptyLayout.getVisibility() == View.VISIBLE);

        VideoLiveInfo live = startLiveOnServer("Weekly");
        // Ending the live makes it a history entry, which the list then shows.
        new VideoLiveApi(app).endLive(live);
        // A pull on the empty state: the list under it takes the gesture and reloads.
        View content = list.findViewById(android.R.id.content);
        // Sends seven events at x 240: DOWN at y 100, MOVE at 150 through 350, and UP at 400,
        // which makes a downward pull of 300 pixels.
        for (int y = 100; y <= 400; y += 50) {
            int action = y == 100 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            content.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 240, y, 0));
        }
        // One second of looper time runs the refresh's request and animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames, so it never ends a view's animation: end the spinner's as a frame would.
        ReflectionHelpers.callInstanceMethod(list.emptyOrListView.listView.getChildAt(1), "onAnimationEnd");
        // lives is filled when the reload returns, and the empty layout then hides.
        waitFor(() -> list.lives.size() == 1);
        assertEquals(View.GONE, list.emptyOrListView.emptyLayout.getVisibility());
        list.emptyOrListView.listView.recyclerView.getChildAt(0).performClick();
        // The click may start the activity only after async work, so the test peeks before taking
        // the intent.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(LivePlaybackActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countQueryFindsTheRunningLiveAndHistoryTheEndedOne() {
        startLiveOnServer("Running");
        VideoLiveInfo ended = startLiveOnServer("Over");
        new VideoLiveApi(app).endLive(ended);
        // A controller built on the application alone, with no screen, is enough for these tasks.
        LiveController controller = new LiveController(app);
        AtomicReference<VideoLiveListResult> count = new AtomicReference<>();
        controller.runCountTask(group, count::set);
        waitFor(() -> count.get() != null);
        // The count query returns only running lives, so the ended "Over" is absent.
        assertEquals(1, count.get().lives.size());
        assertEquals("Running", count.get().lives.get(0).liveName);
        AtomicReference<VideoLiveListResult> history = new AtomicReference<>();
        controller.runHistoryTask(group, history::set);
        waitFor(() -> history.get() != null);
        // The history lists the ended live first.
        assertEquals("Over", history.get().lives.get(0).liveName);
    }

    @Test
    public void rightsAreUpdatedAndQueriedAndTheSettingsKept() throws Exception {
        VideoLiveInfo live = startLiveOnServer("Private");
        LiveController controller = new LiveController(app);
        AtomicReference<Boolean> done = new AtomicReference<>();
        // Writes "0" as the group's live right on the server.
        controller.runRightUpdateTask(group, "0", done::set);
        waitFor(() -> done.get() != null);
        assertTrue(done.get());
        // The local copy is set to a different value so that the query's effect can be seen.
        app.contactManager.setLiveRight(group, "1");
        done.set(null);
        controller.runRightQueryTask(group, done::set);
        waitFor(() -> done.get() != null);
        // The query wrote the server's "0" back over the local "1".
        assertEquals("0", app.contactManager.getLiveRight(group));

        VideoLiveApi api = new VideoLiveApi(app);
        api.setFirstEnterHost("1", group);
        // The value that was set is read back under optType.
        assertEquals("1", ((JSONObject) api.queryFirstEnterHost(group).getData()).getString("optType"));
        assertTrue(api.setPlayShareRight(live.liveId, "0").isSuccess());
        // getLive refreshes the same object, so isShareable reflects the new right.
        api.getLive(live);
        assertFalse(live.isShareable());
        // An unknown live id gives a failed result instead of throwing.
        ApiResult unknown = api.setPlayShareRight("no-such-live", "0");
        assertFalse(unknown.isSuccess());
        VideoLiveInfo refused = new VideoLiveInfo();
        refused.groupId = group;
        // A second start in the group, made while "Private" still runs and with no name set, is
        // expected to be refused.
        assertFalse(api.startLive(refused).isSuccess());
    }
}
