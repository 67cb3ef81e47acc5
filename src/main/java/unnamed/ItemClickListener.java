/*
 * Receives the clicked child View and its list position.
 */
package unnamed;

import android.view.View;

/**
 * 列表的子元素点击监听器
 *
 */
public interface ItemClickListener {
    void onItemClick(View v, int pos);
}
