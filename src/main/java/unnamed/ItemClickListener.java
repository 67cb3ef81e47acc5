package unnamed;

import android.view.View;

/**
 * Told the view and adapter position of a list item that was tapped.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
