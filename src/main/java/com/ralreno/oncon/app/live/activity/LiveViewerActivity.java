/*
 * Shows a group's live in a video view under an overlay. onCreate sets up the player and then
 * calls loadLive, which a subclass may override to supply the live another way. showLive then
 * starts playback, gives the overlay the same player, live and controller, and reports the view to
 * the server. liveData holds the current live so that onNewIntent can restart it.
 */
package com.ralreno.oncon.app.live.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.app.live.widget.LiveViewerLiveView;

import unnamed.ResourceUtil;
import unnamed.VideoLiveInfo;
import unnamed.ViewerInfo;

/**
 * Watching the live running in a group (extra groupId): the player under the viewer's overlay.
 * The view is recorded on the server.
 */
public class LiveViewerActivity extends BaseActivity {

    public LiveController liveController;
    public VideoLiveInfo liveData;
    public PLVideoView videoView;
    public LiveViewerLiveView liveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_live_viewer_activity);
        liveController = new LiveController(this);
        videoView = findViewById(R.id.video);
        liveView = findViewById(R.id.live_view);
        // The player is set up before loadLive, so it is ready whenever showLive is reached,
        // including from the asynchronous lookup.
        liveController.setupPlayer(videoView, findViewById(R.id.loading), null, true);
        loadLive();
    }

    /** Finds the group's running live; none means it has ended. */
    protected void loadLive() {
        // The result is handled on the UI thread through runOnUiThread, because the handler
        // finishes the screen or touches views. When several lives come back, only the first is
        // shown.
        liveController.runDataTask(getIntent().getStringExtra(LiveController.GROUP_ID_KEY), result -> runOnUiThread(() -> {
            if (result.lives.isEmpty()) {
                toastToMessage(R.string.app_live_ended);
                finish();
            } else {
                showLive(result.lives.get(0));
            }
        }));
    }

    protected void showLive(VideoLiveInfo live) {
        liveData = live;
        liveController.startPlay(videoView, live);
        liveView.setVideoView(videoView);
        liveView.setLiveData(live);
        liveView.setLiveController(liveController);
        // The listener reads the field liveData at click time rather than capturing the parameter.
        liveView.opView.moreButton.setOnClickListener(v -> liveController.showLiveInfoDialog(this, liveData));
        ViewerInfo viewer = new ViewerInfo();
        viewer.liveId = live.liveId;
        // Reports the view with a fixed view type of "1", the live id and ResourceUtil's resource.
        // No callback is passed for the result.
        viewer.viewType = "1";
        viewer.res = ResourceUtil.getResource();
        liveController.runRecordViewTask(viewer, null);
    }

    /** Back from the mini player: play here again. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // liveData stays null until showLive has run, for example while the group lookup is still
        // pending, so there is nothing to replay then.
        if (liveData != null) {
            liveController.startPlay(videoView, liveData);
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay is released before the player it was given in showLive is stopped.
        liveView.release();
        LiveController.stopPlayer(videoView);
        super.onDestroy();
    }
}
