package com.ralreno.oncon.app.live.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Leaves a gap of the given pixels below each row (and above the first). */
public class CommonListDecoration extends RecyclerView.ItemDecoration {

    private final int gap;
    private final int firstGap;

    public CommonListDecoration(int gap, int firstGap) {
        this.gap = gap;
        this.firstGap = firstGap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, parent.getChildAdapterPosition(view) == 0 ? firstGap : 0, 0, gap);
    }
}
