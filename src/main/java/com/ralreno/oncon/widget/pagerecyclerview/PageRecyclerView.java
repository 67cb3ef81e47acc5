/*
 * Lays items out in a horizontal grid and snaps scrolling to whole pages one view-width wide.
 * setGrid installs the layout manager and must come before setAdapter, which copies rows*columns
 * into a BasePageAdapter's pageSize. Scroll callbacks turn the horizontal offset into a page index
 * for the listener, and when scrolling stops the view settles on the nearest page and records it
 * in currentPage.
 */
package com.ralreno.oncon.widget.pagerecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.widget.pagerecyclerview.adapter.BasePageAdapter;

/**
 * A horizontal grid shown one page (rows x columns items) at a time: a swipe ends on the nearest
 * page, and the listener hears the page chosen and the scroll state.
 */
public class PageRecyclerView extends RecyclerView {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public int rows = 1;
    public int columns = 1;
    public int currentPage;
    public OnPageChangeListener pageListener;

    public PageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGrid(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        setLayoutManager(new GridLayoutManager(getContext(), rows, HORIZONTAL, false));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof BasePageAdapter) {
            ((BasePageAdapter<?, ?>) adapter).pageSize = rows * columns;
        }
        super.setAdapter(adapter);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageListener = listener;
    }

    public int getCurrentItem() {
        return currentPage;
    }

    public int getPageCount() {
        int pageSize = rows * columns;
        // Rounds up: 7 items on 2x3 pages give (7+5)/6 = 2 pages; with no adapter the count is 0.
        return getAdapter() == null ? 0 : (getAdapter().getItemCount() + pageSize - 1) / pageSize;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        if (pageListener != null && getWidth() > 0) {
            int offset = computeHorizontalScrollOffset();
            // A page is taken to be exactly the view's width: with width 1000 and offset 2300 the
            // listener hears page 2, fraction 0.3 and 300 pixels.
            pageListener.onPageScrolled(offset / getWidth(), offset % getWidth() / (float) getWidth(), offset % getWidth());
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
        if (state != SCROLL_STATE_IDLE || getWidth() == 0) {
            return;
        }
        // Ends on the page that shows most, then tells it when it changed.
        int offset = computeHorizontalScrollOffset();
        // Offset 1600 on width 1000 rounds to page 2, capped at the last page. The smooth scroll
        // then ends idle again at an exact page boundary, so the second pass neither scrolls nor
        // announces the page again.
        int page = Math.min(Math.round(offset / (float) getWidth()), Math.max(getPageCount() - 1, 0));
        if (offset != page * getWidth()) {
            smoothScrollBy(page * getWidth() - offset, 0);
        }
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.onPageSelected(page);
            }
        }
    }
}
