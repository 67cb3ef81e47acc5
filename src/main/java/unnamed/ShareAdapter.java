/*
 * Shows share targets from two parallel lists: labels gives the count and the item, and icons
 * supplies, at the same position, the drawable drawn above that label. The grid of a ShareDialog
 * is where such an adapter is set.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * The share targets of a ShareDialog: each an icon above its label.
 */
public class ShareAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> labels;
    private final List<Integer> icons;

    /**
     * The lists are kept as given, not copied. icons must hold at least as many entries as labels,
     * or getView throws for the extra positions.
     */
    public ShareAdapter(Context context, List<String> labels, List<Integer> icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast back to TextView, so convertView must come from this adapter.
        // Its text, gravity, color and icon are all set again below, so nothing of the previous
        // position remains.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setText(labels.get(position));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.black));
        // The icon's resource id goes in the second (top) slot, with zero for the others.
        view.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
        return view;
    }
}
