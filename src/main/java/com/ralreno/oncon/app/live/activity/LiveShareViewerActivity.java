package com.ralreno.oncon.app.live.activity;

import com.ralreno.oncon.app.live.LiveController;

import unnamed.VideoLiveInfo;

/** Watching a live shared from a group the user is not in (extra liveData). */
public class LiveShareViewerActivity extends LiveViewerActivity {

    @Override
    protected void loadLive() {
        showLive((VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY));
    }
}
