/*
 * Backs a list view with the history of joined conferences. setData swaps in a new list and
 * redraws it. getView turns each ConfInfo into one plain text row: the formatted number followed
 * by the conference name. A recycled TextView is reused when the list supplies one.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The history drop-down of the home: each joined number, formatted, with the conference's name.
 */
public class ConfRecordAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the drop-down shows no rows until the first setData call.
     */
    private List<ConfInfo> records = new ArrayList<>();

    public ConfRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, and tells the view to redraw from it.
     */
    public void setData(List<ConfInfo> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id points to a different record once setData replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this method only ever returns TextViews, so any view handed back
        // for reuse is one.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        ConfInfo record = records.get(position);
        view.setText(CallStatusFormatter.formatNumber(record.confPass) + "  " + record.confName);
        view.setTextColor(context.getResources().getColor(R.color.black));
        view.setPadding(24, 20, 24, 20);
        return view;
    }
}
