/*
 * Checks that the adapter renders one row per date group and fills the row's inner list with one
 * view per post, and that a recycled row is refilled for the next group. Three groups are used:
 * one with three posts of mixed type, one whose header has a date shape and one post, and one with
 * an empty header and no posts. The first group is rendered fresh, and each later group reuses the
 * row returned before it as the convert view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.Fc_shareToFriends;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainListAdapterTest {

    /**
     * Puts the same text into both content and shareTitle, so the row shows that text whichever
     * field the post's type makes it read.
     */
    static ResponseData post(String type, String text) {
        ResponseData data = new ResponseData();
        data.type = type;
        data.content = text;
        data.shareTitle = text;
        return data;
    }

    @Test
    public void postsAreGroupedUnderTheirDateWithSpacedRows() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<DomainDateGroup> groups = new ArrayList<>();
        DomainDateGroup today = new DomainDateGroup("Today");
        today.getItems().add(post("1", "Lunch"));
        today.getItems().add(post("2", "A link"));
        today.getItems().add(post(null, "Run"));
        DomainDateGroup may = new DomainDateGroup("2026-05-17");
        may.getItems().add(post("1", "Trip"));
        DomainDateGroup undated = new DomainDateGroup("");
        groups.add(today);
        groups.add(may);
        groups.add(undated);
        DomainListAdapter adapter = new DomainListAdapter(context, groups);
        // Set before the first getView; the assertions below expect getView to copy this value
        // onto each post of the group it renders.
        adapter.currentUser = "u1";

        View row = adapter.getView(0, null, null);
        assertEquals("Today", ((TextView) row.findViewById(R.id.mydomain_tv1)).getText().toString());
        LinearLayout rows = row.findViewById(R.id.mydomain_llayout);
        // Three posts give three child views, and the post of type "2" at index 1 is rendered as
        // the share view.
        assertEquals(3, rows.getChildCount());
        assertTrue(rows.getChildAt(1) instanceof Fc_shareToFriends);
        assertEquals("u1", today.getItems().get(2).currentUser);
        int dp3 = context.getResources().getDimensionPixelSize(R.dimen.dp3);
        // Only rows after the first get a top margin of the dp3 dimension, so child 0 has 0 and
        // child 2 has dp3 in pixels.
        assertEquals(0, ((LinearLayout.LayoutParams) rows.getChildAt(0).getLayoutParams()).topMargin);
        assertEquals(dp3, ((LinearLayout.LayoutParams) rows.getChildAt(2).getLayoutParams()).topMargin);

        // The previous row is passed back as the convert view, so this checks refilling: day and
        // month come from the header, with " month" after the two-digit month, and the inner list
        // drops from three children to one.
        row = adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mydomain_ll).getVisibility());
        assertEquals("17", ((TextView) row.findViewById(R.id.mydomain_tv_daily)).getText().toString());
        assertEquals("05 month", ((TextView) row.findViewById(R.id.mydomain_tv_month)).getText().toString());
        assertEquals(1, ((LinearLayout) row.findViewById(R.id.mydomain_llayout)).getChildCount());

        // The empty header leaves the day field as group 1 set it on the recycled row.
        row = adapter.getView(2, row, null);
        assertEquals("17", ((TextView) row.findViewById(R.id.mydomain_tv_daily)).getText().toString());
        // A null group list yields a count of zero rather than an exception.
        assertEquals(0, new DomainListAdapter(context, null).getCount());
    }
}
