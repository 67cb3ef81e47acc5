/*
 * Wraps one vertical RecyclerView, created in code, in a SwipeRefreshLayout, so the
 * pull-to-refresh gesture works on the list. Callers reach the list through the public
 * recyclerView field to set its adapter, and a CommonListDecoration is added to its items.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class LiveListView extends SwipeRefreshLayout {
    public RecyclerView recyclerView;

    public LiveListView(@NonNull Context context) {
        super(context);
        initRecyclerView();
    }

    public LiveListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        // Turns off the over-scroll glow so pulling down at the top of the list shows only the
        // refresh indicator.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The scrollVerticallyBy override passes the call straight through to LinearLayoutManager.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(
            new CommonListDecoration(2, 1));
    }
}
