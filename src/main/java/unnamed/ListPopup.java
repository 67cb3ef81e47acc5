/*
 * A full-width white bottom popup with a gray title above a column of text rows, built in code
 * inside the popup's window. setItems turns each item into a row whose tap reports the item's
 * index to itemSelectListener. show anchors the popup to the bottom centre of the activity's decor
 * view.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * A bottom menu: an optional title, then one row per item. An item is an array of string ids: the
 * label and, optionally, a memo under it. A tap tells itemSelectListener the row's position.
 */
public class ListPopup extends BottomPopup {

    public interface ItemSelectListener {
        void onItemSelect(int index);
    }

    /**
     * This field is public and may be null; a tap made while it is null is ignored.
     */
    public ItemSelectListener itemSelectListener;

    private final Activity activity;
    private final LinearLayout root;
    private final TextView titleView;
    private final LinearLayout itemsView;

    public ListPopup(Activity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.white));
        titleView = new TextView(activity);
        titleView.setTextColor(activity.getResources().getColor(R.color.gray));
        // The padding values are raw pixels, not dp, so the spacing shrinks on denser screens.
        titleView.setPadding(24, 24, 24, 24);
        itemsView = new LinearLayout(activity);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        root.addView(itemsView);
        window.setContentView(root);
    }

    /** Shows the menu at the bottom of its screen. */
    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // A null or empty title hides the title view, so no blank band shows above the rows.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setItems(List<Object[]> items) {
        // The earlier rows are removed first, so calling setItems again replaces the menu instead
        // of appending to it.
        itemsView.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            Object[] item = items.get(i);
            TextView row = new TextView(activity);
            // Each item's elements must be Integer string ids. The first is the label and a
            // second, when present, becomes a second line: {a, b} shows "A\nB". Any elements past
            // the second are ignored.
            String text = activity.getString((Integer) item[0]);
            if (item.length > 1) {
                text += "\n" + activity.getString((Integer) item[1]);
            }
            row.setText(text);
            row.setTextColor(activity.getResources().getColor(R.color.black));
            row.setPadding(24, 24, 24, 24);
            // The loop index is copied into a final for the lambda; it is the item's position in
            // items, so tapping the first row reports 0.
            final int index = i;
            row.setOnClickListener(v -> {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(index);
                }
            });
            itemsView.addView(row);
        }
    }
}
