/*
 * Builds a vertical list of text rows inside the bottom popup's window. bind clears and rebuilds
 * the rows from a conference's state, and a tap on any row dismisses the popup and hands that
 * row's tag to menuListener. The constructor adds no rows, so bind has to run before the menu
 * shows anything.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

/**
 * The in-conference "more" menu. Each entry tells menuListener its tag: startShare / endShare,
 * raisehand / handdown, camerafilter, setting, customerServiceAndHelp.
 */
public class MoreMenuPopup extends BottomPopup {

    public interface MoreMenuListener {
        void onMenuClick(String tag);
    }

    public MoreMenuListener menuListener;

    private final Activity activity;
    private final LinearLayout root;
    private int offset;

    public MoreMenuPopup(Activity activity) {
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getResources().getColor(R.color.white));
        window.setContentView(root);
    }

    /** Builds the entries for the conference's current state. */
    public void bind(ConfInfo conf, ConfRecordStore controller) {
        // Rows from an earlier bind are cleared first, so binding again never stacks duplicate
        // entries.
        root.removeAllViews();
        // Sharing means this account's bound phone number equals the conference's sharer number;
        // the share entry then offers to end the share rather than start one.
        boolean sharing = AccountData.getInstance().getBindphonenumber().equals(conf.sharerNumber);
        add(sharing ? R.string.app_conf_share_end : R.string.app_conf_share_start, sharing ? "endShare" : "startShare");
        // The hand entry is left out for a conference manager, so a manager sees four rows and
        // everyone else sees five.
        if (!controller.isSelfManager()) {
            add(conf.handRaised ? R.string.app_conf_hand_down : R.string.app_conf_raise_hand, conf.handRaised ? "handdown" : "raisehand");
        }
        add(R.string.app_conf_camera_filter, "camerafilter");
        add(R.string.setting, "setting");
        add(R.string.app_conf_customer_service_and_help, "customerServiceAndHelp");
    }

    private void add(int textId, final String tag) {
        TextView row = new TextView(activity);
        row.setText(textId);
        row.setTextColor(activity.getResources().getColor(R.color.black));
        row.setPadding(24, 24, 24, 24);
        // The popup is dismissed before the tag is reported; with no menuListener set, a tap only
        // closes the menu.
        row.setOnClickListener(v -> {
            dismiss();
            if (menuListener != null) {
                menuListener.onMenuClick(tag);
            }
        });
        root.addView(row);
    }

    /** Keeps the menu above the control bar of this height. */
    public void setOffset(int offset) {
        this.offset = offset;
        // The bottom padding lifts the rows by the bar's height while the window itself keeps its
        // size.
        root.setPadding(0, 0, 0, offset);
    }
}
