/*
 * Turns a scroll container's overscroll callback into pull-to-refresh header movement on a
 * PullToRefreshBase. The two shorter overloads fill in a scroll range of 0, a fuzzy threshold of 0
 * and a scale factor of 1 before delegating to the full version. That version takes the axis from
 * the view's scroll direction, drives the header scroll and the OVERSCROLLING and RESET states
 * only for overscroll that is not from a touch, and resets the state when a touch arrives during
 * overscroll.
 */
package unnamed;

import android.annotation.TargetApi;
import android.view.View;

import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;

@TargetApi(9)
public final class OverscrollHelper {

	public static final String TAG = "OverscrollHelper";

	public static final float DEFAULT_SCROLL_FACTOR = 1.0f;

	public static void overScroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
								  boolean isTouchEvent) {
		overScroll(view, deltaX, scrollX, deltaY, scrollY, 0, isTouchEvent);
	}

	public static void overScroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
								  int scrollRange, boolean isTouchEvent) {
		overScroll(view, deltaX, scrollX, deltaY, scrollY, scrollRange, 0, DEFAULT_SCROLL_FACTOR, isTouchEvent);
	}

	public static void overScroll(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
								  int scrollRange, int fuzzyThreshold, float scaleFactor, boolean isTouchEvent) {

		int delta, oldScroll, newScroll;

		// We need to use the correct values, based on scroll direction
		switch (view.getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				delta = deltaX;
				oldScroll = view.getScrollX();
				newScroll = scrollX;
				break;
			default:
				delta = deltaY;
				oldScroll = view.getScrollY();
				newScroll = scrollY;
				break;
		}

		if (view.isPullToRefreshOverScrollEnabled() && !view.isRefreshing()) {
			PullToRefreshBase.Mode mode = view.getMode();

			if (mode.permitsPullToRefresh() && !isTouchEvent && delta != 0) {
				// Example: with scrollRange 0, fuzzyThreshold 0, scaleFactor 1, an old scroll of 0
				// and delta -30, newOverScroll is -30, so a mode showing the header enters
				// OVERSCROLLING and the header scrolls to -30.
				final int newOverScroll = delta + newScroll;

				if (newOverScroll < (0 - fuzzyThreshold)) {
					if (mode.showHeaderLoadingLayout()) {
						// Scrolling in the negative direction; enter the overscrolling state if not scrolled yet
						if (oldScroll == 0) {
							view.setState(PullToRefreshBase.State.OVERSCROLLING);
						}

						view.setHeaderScroll((int) (scaleFactor * (oldScroll + newOverScroll)));
					}
				} else if (newOverScroll > (scrollRange + fuzzyThreshold)) {
					if (mode.showFooterLoadingLayout()) {
						// Scrolling in the positive direction; enter the overscrolling state if not scrolled yet
						if (oldScroll == 0) {
							view.setState(PullToRefreshBase.State.OVERSCROLLING);
						}

						// The footer offset is measured past the end of the content, so
						// scrollRange is subtracted.
						view.setHeaderScroll((int) (scaleFactor * (oldScroll + newOverScroll - scrollRange)));
					}
				} else if (Math.abs(newOverScroll) <= fuzzyThreshold
						|| Math.abs(newOverScroll - scrollRange) <= fuzzyThreshold) {
					// Overscrolling has stopped, so reset the state
					view.setState(PullToRefreshBase.State.RESET);
				}
			} else if (isTouchEvent && PullToRefreshBase.State.OVERSCROLLING == view.getState()) {
				// A new touch ends an overscroll that started without one.
				view.setState(PullToRefreshBase.State.RESET);
			}
		}
	}

	/**
	 * True unless the view's over-scroll mode is OVER_SCROLL_NEVER.
	 */
	public static boolean isOverScrollAllowed(View view) {
		return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}
}
