/*
 * Builds a two-button vertical layout in code for the live passed in the intent. One button hands
 * the live to LiveController.openShareGroup and closes this screen at once. The other calls
 * shareToCircle and leaves the closing to LiveController through a finish callback.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.VideoLiveInfo;

/** Where to share a live (extra liveData): to chats, or through the share sheet. */
public class LiveShareActivity extends BaseActivity {

    public LiveController liveController;
    public VideoLiveInfo liveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveData = (VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY);
        liveController = new LiveController(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button chats = new Button(this);
        chats.setText(R.string.app_live_share_to_chats);
        chats.setOnClickListener(v -> {
            liveController.openShareGroup(liveData);
            // Finishes right after openShareGroup returns, without waiting for any result from it.
            finish();
        });
        layout.addView(chats);
        Button circle = new Button(this);
        circle.setText(R.string.app_live_share);
        // Unlike the chats button, this one does not call finish directly. It hands finish over as
        // this::finish for LiveController to run.
        circle.setOnClickListener(v -> liveController.shareToCircle(liveData, this::finish));
        layout.addView(circle);
        setContentView(layout);
    }
}
