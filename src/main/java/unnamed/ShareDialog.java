/*
 * Builds a vertical bottom sheet in code: a title, a gray content text and a three-column grid,
 * stacked in a LinearLayout that becomes the content of BottomPopup's window. Callers fill it
 * through setTitle and setContent. They set the adapter and click handling on the grid that
 * getGridView returns.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A bottom sheet with a title, the text to share and a grid of share targets.
 */
public class ShareDialog extends BottomPopup {

    private final TextView titleView;
    private final TextView contentView;
    private final GridView gridView;

    public ShareDialog(Context context) {
        // The super constructor runs first, so the window used at the end of this constructor is
        // the one BottomPopup holds.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        // Padding is in pixels, 24 on every side.
        root.setPadding(24, 24, 24, 24);
        titleView = new TextView(context);
        titleView.setTextColor(context.getResources().getColor(R.color.black));
        contentView = new TextView(context);
        contentView.setTextColor(context.getResources().getColor(R.color.gray));
        gridView = new GridView(context);
        // Three targets per row; the number of rows follows from the adapter's count.
        gridView.setNumColumns(3);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(gridView);
        window.setContentView(root);
    }

    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setContent(String text) {
        contentView.setText(text);
    }

    public GridView getGridView() {
        return gridView;
    }
}
