/*
 * Pins the behaviour of several small helpers against the app's real resources under Robolectric:
 * a main-tab preset's layout, label and icon; RotateBitmap's rotation, sizes and matrix;
 * OverscrollHelper pulling and resetting a PullToRefreshBase; the empty cookie store; and
 * RandomIdBase's hex ids.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallContractsTest {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainTabPresetsResolveToTheirLayoutIconAndLabel() {
        MainTabConfig tab = new MainTabConfig();
        tab.setConfMngTab();
        // Inflates the preset's layout with no parent; the root is expected to be a TextView that
        // shows the label.
        View indicator = LayoutInflater.from(context).inflate(tab.layoutRes, null);
        ((TextView) indicator).setText(tab.labelRes);
        assertEquals("Conference management", ((TextView) indicator).getText().toString());
        assertEquals(com.ralreno.oncon.R.drawable.home_radio_button_tab3, tab.iconRes);
        // The icon must be a stateful drawable so it can change with the tab's selection.
        assertTrue(context.getDrawable(tab.iconRes).isStateful());
    }

    @Test
    public void rotateBitmapSwapsSidesOnQuarterTurns() {
        // 450 degrees reduces to 90, a quarter turn.
        RotateBitmap rb = new RotateBitmap(Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888), 450);
        assertEquals(90, rb.getRotation());
        assertTrue(rb.isSideways());
        // A quarter turn swaps the 40x10 bitmap's sides to 10 wide by 40 high.
        assertEquals(10, rb.getRotatedWidth());
        assertEquals(40, rb.getRotatedHeight());
        float[] corner = {40, 10};
        rb.getMatrix().mapPoints(corner);
        // The matrix maps the far corner (40, 10) to (0, 40), inside the rotated 10x40 bounds.
        assertEquals(0f, corner[0], 0.01f);
        assertEquals(40f, corner[1], 0.01f);
        rb.recycle();
        // A second recycle must not throw.
        rb.recycle();
    }

    @Test
    public void overscrollPastTheEndPullsTheFooterAndATouchResetsIt() {
        PullToRefreshBase<View> view = new PullToRefreshBase<>(context);
        // In the view's default mode, overscrolling 40 past the end pulls the footer: the state
        // becomes OVERSCROLLING and the view scrolls by 40.
        OverscrollHelper.overScroll(view, 0, 0, 40, 500, 500, false);
        assertEquals(PullToRefreshBase.State.OVERSCROLLING, view.getState());
        assertEquals(40, view.getScrollY());
        // The shorter overload with a touch event resets the state and the scroll.
        OverscrollHelper.overScroll(view, 0, 0, 0, 0, true);
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
        assertEquals(0, view.getScrollY());

        view.mode = PullToRefreshBase.Mode.PULL_FROM_START;
        // Pulling only from the start, the same overscroll past the end leaves the view in RESET.
        OverscrollHelper.overScroll(view, 0, 0, 40, 500, 500, false);
        assertEquals(PullToRefreshBase.State.RESET, view.getState());
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With OVER_SCROLL_NEVER, overscroll is no longer allowed.
        assertFalse(OverscrollHelper.isOverScrollAllowed(view));
    }

    @Test
    public void emptyCacheStoreLoadsAnUnchangeableEmptyListAndIdsAreHex() {
        HttpUrl url = HttpUrl.get("http://127.0.0.1/");
        Cookie cookie = Cookie.parse(url, "id=1");
        // The empty store discards what it is given, so a save is followed by an empty load.
        CacheListStore.EMPTY.saveList(url, java.util.List.of(cookie));
        assertTrue(CacheListStore.EMPTY.loadList(url).isEmpty());
        try {
            // The loaded list must refuse changes.
            CacheListStore.EMPTY.loadList(url).add(cookie);
            throw new AssertionError("list was changeable");
        } catch (UnsupportedOperationException expected) {
        }
        // Ids are one to eight lowercase hex digits.
        assertTrue(RandomIdBase.nextHexId().matches("[0-9a-f]{1,8}"));
    }
}
