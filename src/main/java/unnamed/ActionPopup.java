package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

/**
 * A bottom action sheet: an optional title, the added actions and a cancel row. An action marked
 * as a warning shows in red.
 */
public class ActionPopup extends BottomPopup {

    private final Activity activity;
    private final LinearLayout actions;
    private final TextView titleView;

    /** The window's content; an arrow menu measures it to place itself. */
    public View contentView;
    /** Told the action of the item chosen in an arrow menu (see setItems). */
    public ItemClickListener itemClickListener;
    private View arrow;

    public interface ItemClickListener {
        void onItemClick(String action);
    }

    /** The popup of a screen; context is its Activity. */
    public ActionPopup(Context context) {
        this((Activity) context);
    }

    public ActionPopup(Activity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.white));
        titleView = new TextView(activity);
        titleView.setTextColor(activity.getResources().getColor(R.color.gray));
        titleView.setPadding(24, 24, 24, 24);
        titleView.setVisibility(View.GONE);
        actions = new LinearLayout(activity);
        actions.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        root.addView(actions);
        root.addView(row(R.string.cancel, v -> dismiss(), false));
        window.setContentView(root);
        contentView = root;
    }

    private TextView row(int textId, View.OnClickListener listener, boolean warning) {
        TextView row = new TextView(activity);
        row.setText(textId);
        row.setTextColor(activity.getResources().getColor(warning ? R.color.red : R.color.black));
        row.setPadding(24, 24, 24, 24);
        row.setOnClickListener(listener);
        return row;
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
        titleView.setVisibility(View.VISIBLE);
    }

    /** Makes this an arrow menu of the items, as wide as its content; a chosen item closes it. */
    public void setItems(List<ContextMenuItem> items) {
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        actions.removeAllViews();
        for (ContextMenuItem item : items) {
            addAction(item.labelRes, v -> {
                dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item.action);
                }
            }, false);
        }
    }

    /** Puts the menu's arrow on its top edge (pointing up) or its bottom edge, x pixels from the left. */
    public void updateArrow(boolean onTop, int x) {
        LinearLayout root = (LinearLayout) contentView;
        if (arrow == null) {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.dp10);
            arrow = new View(activity);
            arrow.setBackgroundColor(activity.getResources().getColor(R.color.gray));
            arrow.setLayoutParams(new LinearLayout.LayoutParams(size, size / 2));
        }
        root.removeView(arrow);
        root.addView(arrow, onTop ? 0 : root.getChildCount());
        arrow.setTranslationX(x);
    }

    public void addAction(int textId, View.OnClickListener listener, boolean warning) {
        actions.addView(row(textId, listener, warning));
    }
}
