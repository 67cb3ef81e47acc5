/*
 * Plays the one live passed in the intent. It reads the VideoLiveInfo extra, shows its name and
 * sets up the player through a LiveController, then starts playback. The player is stopped when
 * the screen is destroyed.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.VideoLiveInfo;

/** Plays a live (extra liveData): its recording once there is one, else the live stream. */
public class LivePlaybackActivity extends BaseActivity {

    public LiveController liveController;
    public PLVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_live_playback_activity);
        // The liveData extra is required, because live is dereferenced three lines below.
        VideoLiveInfo live = (VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY);
        liveController = new LiveController(this);
        videoView = findViewById(R.id.video);
        ((TextView) findViewById(R.id.name)).setText(live.liveName);
        // Setup runs before startPlay, in the same order LiveViewerActivity uses. Here the last
        // argument is false, where the viewer screen passes true.
        liveController.setupPlayer(videoView, findViewById(R.id.loading), null, false);
        liveController.startPlay(videoView, live);
    }

    @Override
    protected void onDestroy() {
        LiveController.stopPlayer(videoView);
        super.onDestroy();
    }
}
