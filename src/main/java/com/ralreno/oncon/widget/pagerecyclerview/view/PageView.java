package com.ralreno.oncon.widget.pagerecyclerview.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.widget.pagerecyclerview.PageRecyclerView;

/**
 * The paged grid as a layout places it: decorations, holders by position and a release.
 */
public class PageView extends PageRecyclerView {

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDecoration(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public ViewHolder findViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    /** Drops the adapter, so its holders are detached and their players stopped. */
    public void destroy() {
        setOnPageChangeListener(null);
        setAdapter(null);
    }
}
