package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.ConfManager;
import unnamed.VideoLiveInfo;

/**
 * The group chat (extra groupId), as far as the live feature uses it: its entries to start a live
 * and to list the group's lives, and the "X is live" banner in float_layout while a live runs.
 */
public class IMGroupMessageListActivity extends BaseActivity {

    public LiveController liveController;
    public String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_message_list);
        groupId = getIntent().getStringExtra(LiveController.GROUP_ID_KEY);
        liveController = new LiveController(this);
        ((TextView) findViewById(R.id.name)).setText(ConfManager.getInstance().getGroupInfo(groupId).name);
        findViewById(R.id.start).setOnClickListener(v -> {
            VideoLiveInfo live = new VideoLiveInfo();
            live.groupId = groupId;
            liveController.openLiveFromChat(this, live);
        });
        findViewById(R.id.more).setOnClickListener(v -> liveController.openLiveList(groupId));
    }

    /** Shows the banner while the group has a running live, removes it otherwise. */
    @Override
    protected void onResume() {
        super.onResume();
        liveController.startPopView(this);
        liveController.runDataTask(groupId, result -> runOnUiThread(() -> {
            if (result.lives.isEmpty()) {
                liveController.removePopView(this);
            } else {
                liveController.showPopView(this, result.lives.get(0));
            }
        }));
    }

    @Override
    protected void onPause() {
        liveController.pausePopView(this);
        super.onPause();
    }
}
