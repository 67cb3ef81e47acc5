package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A bottom action sheet: an optional title, the added actions and a cancel row. An action marked
 * as a warning shows in red.
 */
public class ActionPopup extends BottomPopup {

    private final Activity activity;
    private final LinearLayout actions;
    private final TextView titleView;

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

    public void addAction(int textId, View.OnClickListener listener, boolean warning) {
        actions.addView(row(textId, listener, warning));
    }
}
