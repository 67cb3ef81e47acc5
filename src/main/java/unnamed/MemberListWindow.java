/*
 * A full-width bottom popup listing every member of confInfo with a mic label; a tap passes that
 * member to the controller's showMemberActions. refresh rebuilds the rows and a parallel shown
 * list from confInfo, and updateMic changes one member's mic state and then refreshes. confInfo
 * must be set before refresh, and controller before any tap.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The members in the conference, each with its mic state; a tap opens the member's actions.
 */
public class MemberListWindow extends BottomPopup {

    public ConfRecordStore controller;
    public ConfInfo confInfo;

    private final Activity activity;
    private final ListView listView;
    /**
     * shown mirrors the rows in order, so a click position picks the member of that row even if
     * confInfo's members change between refreshes.
     */
    private final List<ConfMember> shown = new ArrayList<>();

    public MemberListWindow(Activity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        listView = new ListView(activity);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        listView.setOnItemClickListener((parent, view, position, id) -> controller.showMemberActions(shown.get(position), null));
        window.setContentView(listView);
    }

    public void setController(ConfRecordStore controller) {
        this.controller = controller;
    }

    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void refresh() {
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (ConfMember member : confInfo.getMembers()) {
            shown.add(member);
            // The label is chosen from isMicOn: app_conf_unmute when the mic is on, app_conf_mute
            // when it is off.
            rows.add(member.getDisplayName() + "  " + activity.getString(member.isMicOn() ? R.string.app_conf_unmute : R.string.app_conf_mute));
        }
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
    }

    /** A member's mic changed on the server. */
    public void updateMic(String mobile, boolean open) {
        // Members are found by mobile number; an unknown number changes nothing and skips the
        // refresh.
        ConfMember member = confInfo.getMemberByNumber(mobile);
        if (member != null) {
            // The mic state is stored as "1" for open and "0" for closed.
            member.setMicState(open ? "1" : "0");
            refresh();
        }
    }

    public void release() {
        dismiss();
        // Clears shown after dismissing; confInfo and controller stay set.
        shown.clear();
    }
}
