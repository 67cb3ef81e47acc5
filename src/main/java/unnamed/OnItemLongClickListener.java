package unnamed;

import android.view.View;

/**
 * Told the view and adapter position of a list item that was long-pressed.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
