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
    public enum h {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /** Whether any end may be pulled. */
        public boolean b() {
            return this != DISABLED;
        }

        /** Whether the end (bottom or right) may be pulled. */
        public boolean g() {
            return this == PULL_FROM_END || this == BOTH;
        }

        /** Whether the start (top or left) may be pulled. */
        public boolean h() {
            return this == PULL_FROM_START || this == BOTH;
        }
    }

    /** The pull state. */
    public enum p {
        RESET, REFRESHING, OVERSCROLLING
    }

    public h mode = h.BOTH;
    public p state = p.RESET;
    public Orientation direction = Orientation.VERTICAL;
    public boolean overScrollEnabled = true;

    public PullToRefreshBase(Context context) {
        super(context);
    }

    public Orientation getPullToRefreshScrollDirection() {
        return direction;
    }

    /** Whether overscrolling the content pulls the header along. */
    public boolean g() {
        return overScrollEnabled;
    }

    /** Whether a refresh is running. */
    public boolean b() {
        return state == p.REFRESHING;
    }

    public h getMode() {
        return mode;
    }

    public p getState() {
        return state;
    }

    /** Moves to the given state; RESET also puts the header back. */
    public void a(p newState, boolean... params) {
        state = newState;
        if (newState == p.RESET) {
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
