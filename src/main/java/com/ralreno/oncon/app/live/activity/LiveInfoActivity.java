/*
 * Shows a live's name with two buttons built in code: one opens the controller's info dialog, the
 * other its share dialog, whose successful action closes the screen.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.VideoLiveInfo;

/** A live's card (extra liveData): its name and state, its info and its menu (share, rename, delete). */
public class LiveInfoActivity extends BaseActivity {

    public LiveController liveController;
    public VideoLiveInfo liveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveData = (VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY);
        liveController = new LiveController(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(liveData.liveName);
        layout.addView(name);
        Button info = new Button(this);
        info.setText(R.string.app_live_info_more_data);
        // The info dialog takes no callback, so this screen stays open after it.
        info.setOnClickListener(v -> liveController.showLiveInfoDialog(this, liveData));
        layout.addView(info);
        Button more = new Button(this);
        more.setText(R.string.app_live_more);
        // Only an ok report from the share dialog finishes the screen; any other outcome leaves it
        // showing.
        more.setOnClickListener(v -> liveController.showLiveShareDialog(this, liveData, (event, ok) -> {
            if (ok) {
                finish();
            }
        }));
        layout.addView(more);
        setContentView(layout);
    }
}
