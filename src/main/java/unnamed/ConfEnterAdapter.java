/*
 * Builds a new row view on every getView call, ignoring convertView, from a list held by the
 * caller. Each row shows the kind label, a name picked by AppConfig.useReserveId, and the
 * start–end span; a join tap passes the conference id to the given ConfJoinHelper with
 * REFERER_LIST.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ConfEnterData;

import java.util.List;

/**
 * The home's reservations: name, time span and kind; a reserved conference has a join button.
 */
public class ConfEnterAdapter extends BaseAdapter {

    /** Where a join from the reservation list comes from, for the backend. */
    public static final String REFERER_LIST = "4";

    private final Activity activity;
    private final ConfJoinHelper helper;
    /**
     * Held as given, so the caller's later edits appear once it notifies the adapter.
     */
    private final List<ConfEnterData> list;

    public ConfEnterAdapter(Activity activity, ConfJoinHelper helper, List<ConfEnterData> list) {
        this.activity = activity;
        this.helper = helper;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids do not stay with their items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConfEnterData data = list.get(position);
        LinearLayout row = new LinearLayout(activity);
        row.setPadding(24, 20, 24, 20);
        TextView text = new TextView(activity);
        // Reserve type "2" marks a live, which gets the live label and no join button; any other
        // value, including null, counts as a conference.
        boolean live = "2".equals(data.getReserveType());
        String name = AppConfig.useReserveId ? data.getName() : data.getConfName();
        text.setText(activity.getString(live ? R.string.app_conf_kind_live : R.string.app_conf_kind_conf) + "  " + name
                + "\n" + data.getStartTime() + " - " + data.getEndTime());
        text.setTextColor(activity.getResources().getColor(R.color.black));
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!live) {
            TextView join = new TextView(activity);
            join.setText(R.string.app_conf_enter);
            join.setTextColor(activity.getResources().getColor(R.color.conf_blue));
            // Left unfocusable so the row still receives the list's item clicks.
            join.setFocusable(false);
            join.setOnClickListener(v -> helper.startConf(data.getConfId(), true, REFERER_LIST));
            row.addView(join);
        }
        return row;
    }
}
