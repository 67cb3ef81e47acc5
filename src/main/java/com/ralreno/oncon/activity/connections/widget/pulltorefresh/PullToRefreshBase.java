package com.ralreno.oncon.activity.connections.widget.pulltorefresh;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A pull-to-refresh container around a scrolling view: its mode says which ends may be pulled,
 * its state says where a pull stands, and the header scroll moves the content by the pull.
 */
public class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The direction the content scrolls in. */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /** The pull mode: which ends may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** Whether any end may be pulled. */
        public boolean permitsPullToRefresh() {
            return this != DISABLED;
        }

        /** Whether the end (bottom or right) may be pulled. */
        public boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }

        /** Whether the start (top or left) may be pulled. */
        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    /** The pull state. */
    public enum State {
        RESET, REFRESHING, OVERSCROLLING
    }

    public Mode mode = Mode.BOTH;
    public State state = State.RESET;
    public Orientation direction = Orientation.VERTICAL;
    public boolean overScrollEnabled = true;

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public Orientation getPullToRefreshScrollDirection() {
        return direction;
    }

    /** Whether overscrolling the content pulls the header along. */
    public boolean isPullToRefreshOverScrollEnabled() {
        return overScrollEnabled;
    }

    /** Whether a refresh is running. */
    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    public Mode getMode() {
        return mode;
    }

    public State getState() {
        return state;
    }

    /** Moves to the given state; RESET also puts the header back. */
    public void setState(State newState, boolean... params) {
        state = newState;
        if (newState == State.RESET) {
            setHeaderScroll(0);
        }
    }

    public void setHeaderScroll(int value) {
        if (direction == Orientation.HORIZONTAL) {
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }
}
