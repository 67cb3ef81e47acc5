/*
 * Lists the conference manager's groups by name in a multiple-choice ListView. On Send, it
 * collects the ids of the checked groups and passes them to LiveController.shareLiveToUsers for
 * the live from the intent. The names list is built in the same order as groups, so a list
 * position indexes both. The screen stays open after sending.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConfManager;
import unnamed.VideoLiveInfo;

/** Picks the groups a live (extra liveData) is sent to as a card. */
public class LiveShareGroupActivity extends BaseActivity {

    public LiveController liveController;
    public VideoLiveInfo liveData;
    public ListView groupList;
    public List<SIXmppGroupInfo> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveData = (VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY);
        liveController = new LiveController(this);
        // Kept in a field so the send handler can map checked positions back to group ids.
        groups = ConfManager.getInstance().getGroups();
        List<String> names = new ArrayList<>();
        for (SIXmppGroupInfo group : groups) {
            names.add(group.name);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        groupList = new ListView(this);
        groupList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The adapter's positions line up with groups because names was filled in the same loop
        // order.
        groupList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        layout.addView(groupList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button send = new Button(this);
        send.setText(R.string.send);
        send.setOnClickListener(v -> {
            ArrayList<String> users = new ArrayList<>();
            SparseBooleanArray checked = groupList.getCheckedItemPositions();
            // Walks every group position and asks the checked map about each one, since get(i)
            // returns false for positions never checked. Example: with groups A, B and C, and B
            // and C checked, users becomes [B.groupId, C.groupId].
            for (int i = 0; i < groups.size(); i++) {
                if (checked.get(i)) {
                    users.add(groups.get(i).groupId);
                }
            }
            // With nothing checked, the press does nothing. The activity is not finished either
            // way.
            if (!users.isEmpty()) {
                liveController.shareLiveToUsers(liveData, users, true);
            }
        });
        layout.addView(send);
        setContentView(layout);
    }
}
