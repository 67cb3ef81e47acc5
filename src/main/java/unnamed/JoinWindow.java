/*
 * A full-width bottom popup that lists, by display name, the members the ConfRecordStore reports
 * as not yet joined, with a PageParam as the paging state. Tapping a row asks the store to call
 * that member. The controller must be set before refresh or any tap.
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
 * The invited members who have not joined yet, loaded page by page; a tap calls the member.
 */
public class JoinWindow extends BottomPopup {

    public ConfRecordStore controller;
    public ConfInfo confInfo;

    private final Activity activity;
    private final ListView listView;
    /**
     * The store fills page.members, and the click handler reads the same list, so a row position
     * matches its member only while that list is unchanged since the last refresh.
     */
    private final PageParam page = new PageParam();

    public JoinWindow(Activity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        listView = new ListView(activity);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        listView.setOnItemClickListener((parent, view, position, id) -> controller.callMember(page.members.get(position)));
        window.setContentView(listView);
    }

    public void setController(ConfRecordStore controller) {
        this.controller = controller;
    }

    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void refresh() {
        // The rows are rebuilt from page.members whatever the success flag says, and each refresh
        // installs a new adapter.
        controller.loadNoJoinMembers(page, (action, success) -> {
            List<String> rows = new ArrayList<>();
            for (ConfMember member : page.members) {
                rows.add(member.getDisplayName());
            }
            listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        });
    }
}
