/*
 * Builds a vertical column in code with a live's name and counts, then two lines naming its
 * viewers and non-viewers, each filled by its own controller task. The owner also gets a delete
 * button whose successful delete closes the screen.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import java.util.List;

import unnamed.ConfManager;
import unnamed.VideoLiveInfo;
import unnamed.ViewerInfo;

/** A live's details (extra liveData): its counts, who watched and who did not; the owner may delete it. */
public class LiveDetailActivity extends BaseActivity {

    public LiveController liveController;
    public VideoLiveInfo liveData;
    public TextView infoText;
    public TextView viewersText;
    public TextView noViewersText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveData = (VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY);
        liveController = new LiveController(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        infoText = new TextView(this);
        viewersText = new TextView(this);
        noViewersText = new TextView(this);
        layout.addView(infoText);
        layout.addView(viewersText);
        layout.addView(noViewersText);
        if (liveController.isLiveOwner(liveData)) {
            Button delete = new Button(this);
            delete.setText(R.string.delete);
            // The screen closes only when the delete menu reports success; a cancelled or failed
            // delete leaves it open.
            delete.setOnClickListener(v -> liveController.showDeleteMenu(liveData, (event, ok) -> {
                if (ok) {
                    finish();
                }
            }));
            layout.addView(delete);
        }
        setContentView(layout);
        // The name comes first, then the string resource formats the start time and the viewer,
        // like and message counts.
        infoText.setText(liveData.liveName + "\n" + getString(R.string.app_live_info_text, liveData.getStartTimeText(),
                liveData.viewerCount, liveData.likeCount, liveData.msgNum));
        // Each callback renders its list from liveData once its task reports, ignoring the ok
        // flag; the two tasks run independently, so either line may fill first.
        liveController.runViewersTask(liveData, ok -> viewersText.setText(names(R.string.app_live_viewers, liveData.viewers)));
        liveController.runNoViewersTask(liveData,
                ok -> noViewersText.setText(names(R.string.app_live_no_viewers, liveData.noViewers)));
    }

    /**
     * Builds the title, a colon, then each viewer's display name after a space: viewers A and B
     * give "Title: A B", and a null list gives just "Title:".
     */
    private String names(int titleId, List<ViewerInfo> viewers) {
        StringBuilder text = new StringBuilder(getString(titleId)).append(':');
        if (viewers != null) {
            for (ViewerInfo viewer : viewers) {
                text.append(' ').append(ConfManager.getInstance().getDisplayName(viewer.viewer));
            }
        }
        return text.toString();
    }
}
