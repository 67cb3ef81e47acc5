/*
 * Drives the conference home screen under Robolectric against BackendServer. Each test binds the
 * account to ME, launches ConfEnterActivity and waits until the home has fetched the account's
 * conference. It then taps views and checks toasts, started intents, form fields and the requests
 * the server recorded. Activities the home starts are not run on their own, so tests take each
 * started intent and build that activity themselves. await polls while idling the main looper, tap
 * moves the looper clock a second first so ClickGuard accepts each tap, and setUp resets the
 * static state the tests share.
 */
package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConfEnterData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.backend.BackendServer;
import stub.im.ImConnection;
import unnamed.ClickGuard;
import unnamed.ConfNotifier;

/** The conference home from the launcher, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfHomeTest {

    /**
     * The bound number that setUp gives the account; the server's per-account maps, such as
     * accountConfs and groups, are keyed by it.
     */
    private static final String ME = "13800000000";

    private Application app;
    private BackendServer server;
    private ConfEnterActivity home;
    private ConfEnterFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        // Conference id and pass are cleared so that launch waits for this test's fetch, not for a
        // value left by an earlier test.
        AccountData.getInstance().setBindphonenumber(ME);
        AccountData.getInstance().setConfId("");
        AccountData.getInstance().setConfPass("");
        // Cleared so that the currentConf checks see only a conference joined in this test.
        ConfNotifier.currentConf = null;
        // Each test's clock starts again; the last tap of the one before must not count.
        Field lastClick = ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Reflection is needed because lastClick is private; minus MIN_INTERVAL places the last
        // tap one full interval before clock zero.
        lastClick.set(null, -ClickGuard.MIN_INTERVAL);
    }

    private void launch() throws Exception {
        home = Robolectric.buildActivity(ConfEnterActivity.class).setup().get();
        // The home's content is its first fragment; the tests read that fragment's lists, popups
        // and store directly.
        fragment = (ConfEnterFragment) home.getSupportFragmentManager().getFragments().get(0);
        // Launch counts as done once the account's conference id has arrived from the server.
        await(() -> !AccountData.getInstance().getConfId().isEmpty());
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked first, so one that is already true costs no wait.
        boolean ok = done.call();
        // Up to 250 rounds of 20 ms, about five seconds, before failing with "timed out".
        for (int i = 0; i < 250 && !ok; i++) {
            // The latch is never counted down, so this await always times out; it serves as a 20
            // ms sleep that gives background threads time to answer.
            new CountDownLatch(1).await(20, TimeUnit.MILLISECONDS);
            // Runs what background work has posted to the main thread, such as the callbacks of
            // server replies.
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.call();
        }
        assertTrue("timed out", ok);
    }

    /** Taps as a user does, a second after the last tap. */
    private static void tap(View view) {
        // Advancing the looper clock by one second lets ClickGuard take this tap as a new one;
        // delayed tasks that fall due in that second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
    }

    private Intent started() {
        // Removes and returns the oldest intent started since the last call, or null. Each intent
        // is seen once, so assertNull(started()) means nothing new was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent awaitStarted() throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda, which cannot assign a local.
        await(() -> (next[0] = started()) != null);
        return next[0];
    }

    private void join(String number) throws Exception {
        ((EditText) home.findViewById(R.id.name)).setText(number);
        // The number is typed into R.id.name, then the enter button is tapped.
        tap(home.findViewById(R.id.enter));
    }

    @Test
    public void h1JoinByTypedNumberAndEmptyInputIsRefused() throws Exception {
        JSONObject conf = server.conf.addConference("Weekly", "13900000001");
        launch();
        // An empty number is refused on the spot, with a toast and no activity started.
        join("");
        assertEquals("Please enter the conference number", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // The number is typed in its displayed, formatted form; the checks below show that the
        // home passes on the raw confPass.
        join(unnamed.CallStatusFormatter.formatNumber(conf.getString("confPass")));
        Intent intent = awaitStarted();
        assertEquals(ConfNotifier.CONF_ACTIVITY, intent.getComponent().getClassName());
        // The pass is put as an extra on the home's own intent.
        assertEquals(conf.getString("confPass"), home.getIntent().getStringExtra("video_conf_confPass"));
        assertEquals(conf.getString("confId"), ConfNotifier.currentConf.confId);

        join("999999999");
        // The server answers the unknown number, so the toast can only be checked through await.
        await(() -> "No conference has this number".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started());
    }

    @Test
    public void h2HistoryPickAndClear() throws Exception {
        JSONObject conf = server.conf.addConference("Weekly", "13900000001");
        launch();
        // Joining with the raw pass records the conference in the history.
        join(conf.getString("confPass"));
        awaitStarted();
        EditText input = home.findViewById(R.id.name);
        String shown = unnamed.CallStatusFormatter.formatNumber(conf.getString("confPass"));
        // The hint changes to the last number in its formatted form; await is needed because the
        // change follows the join.
        await(() -> shown.equals(String.valueOf(input.getHint())));
        assertEquals(View.VISIBLE, home.findViewById(R.id.down).getVisibility());

        tap(home.findViewById(R.id.down));
        // Tapping the arrow opens the history popup.
        assertTrue(fragment.recordPopup.isShowing());
        // Picking the first and only record copies its formatted number into the input.
        fragment.recordListView.performItemClick(null, 0, 0);
        assertEquals(shown, input.getText().toString());

        tap(home.findViewById(R.id.down));
        // Clearing removes the stored records, empties the input, restores the default hint and
        // hides the arrow.
        tap(fragment.clearRecordButton);
        assertEquals("", input.getText().toString());
        assertEquals(app.getString(R.string.app_conf_enter_no), input.getHint().toString());
        assertEquals(View.GONE, home.findViewById(R.id.down).getVisibility());
        assertTrue(fragment.confStore.loadConfRecords(app).isEmpty());
    }

    @Test
    public void h3StartMyConferenceFetchesTheAccountsConference() throws Exception {
        launch();
        // The server holds one conference per account, and launch has already fetched it.
        String confId = server.conf.accountConfs.get(ME);
        String pass = server.conf.conferences.get(confId).getString("confPass");
        assertEquals(confId, AccountData.getInstance().getConfId());
        // The fetched pass is shown in formatted form.
        assertEquals(unnamed.CallStatusFormatter.formatNumber(pass), ((TextView) home.findViewById(R.id.tv_conf_id)).getText().toString());
        tap(home.findViewById(R.id.ly_startConf));
        assertEquals(ConfNotifier.CONF_ACTIVITY, awaitStarted().getComponent().getClassName());
        assertEquals(confId, ConfNotifier.currentConf.confId);
        // The first live-mode query sent after the tap carries referer "3".
        assertEquals("3", server.requestsOfType("video_conf_user_live_mode_query").get(0).getString("referer"));
    }

    @Test
    public void h4ScheduleNeedsTheCalendarPermission() throws Exception {
        launch();
        // With both calendar permissions denied, scheduling shows a toast and starts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        tap(home.findViewById(R.id.ly_arrangeConf));
        assertEquals(app.getString(R.string.calendar_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // Once the permissions are granted, the same tap opens ArrangeMeetingActivity, which is
        // told it came from ConfEnterFragment.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        tap(home.findViewById(R.id.ly_arrangeConf));
        Intent intent = started();
        assertEquals(ArrangeMeetingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ConfEnterFragment", intent.getStringExtra("fromActivity"));
    }

    private ArrangeLivingActivity openLiveForm(Intent intent) {
        // Turns the intent the home started into a running form, since Robolectric records started
        // activities without launching them.
        return Robolectric.buildActivity(ArrangeLivingActivity.class, intent).setup().get();
    }

    private void submit(ArrangeLivingActivity form) throws Exception {
        // The agreement is tapped only while it is not agreed, so an agreed form is left as it is.
        if (!form.agreed) {
            tap(form.findViewById(R.id.iv_live_agreement));
        }
        tap(form.findViewById(R.id.tv_arrange_live));
        // The form finishes itself once the reservation is accepted, so isFinishing marks the end
        // of the submit.
        await(form::isFinishing);
    }

    @Test
    public void h5ReserveALiveAndSeeItListed() throws Exception {
        // One tip under "videolive_reserve"; the form fetches it and shows it in tipsView.
        server.platform.tips.put("videolive_reserve", new JSONArray().put(new JSONObject().put("title", "Light").put("content", "Face a window")));
        launch();
        tap(home.findViewById(R.id.ly_startLiving));
        ArrangeLivingActivity form = openLiveForm(started());
        await(() -> form.tipsView.getVisibility() == View.VISIBLE);
        assertEquals(1, form.tips.size());
        String start = form.startTimeText.getText().toString();
        // The default start lands on a quarter hour.
        assertTrue(start, start.matches("\\d\\d:(00|15|30|45)"));

        form.titleInput.setText("Launch day");
        form.introInput.setText("The new app");
        // The circles offered are the groups the app knows.
        ImConnection.get().addGroup("g7", "Team");
        tap(form.findViewById(R.id.select_live_circle));
        // The existing-circle entry of the popup starts the circle picker, whose intent is taken
        // next.
        tap(find(form.groupPresenter.circlePopup.window.getContentView(), app.getString(R.string.existing_circle)));
        ContactMsgCenterActivity2 circles = Robolectric.buildActivity(ContactMsgCenterActivity2.class, started()).setup().get();
        int team = -1;
        // Finds the row of g7, keeping the last match. If the group is missing, -1 remains and
        // getItem then fails.
        for (int i = 0; i < circles.groups.size(); i++) {
            team = "g7".equals(circles.groups.get(i).groupId) ? i : team;
        }
        assertEquals("Team", circles.listView.getAdapter().getItem(team));
        // Picking the row sends the circle back to the form; the idle delivers it.
        circles.listView.performItemClick(null, team, team);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Team", form.circleText.getText().toString());
        // Turning on anonymous watching is sent as liveAnonymousWatch "1".
        tap(form.anonymousToggle);
        submit(form);
        JSONObject sent = server.requestsOfType("videolive_reserve").get(0);
        assertEquals(ME, sent.getString("liveAnchor"));
        assertEquals("g7", sent.getString("groupId"));
        assertEquals("1", sent.getString("liveAnonymousWatch"));
        assertEquals("0", sent.getString("liveSaved"));
        // The home refreshes its list by itself after the reservation, and the live shows with
        // reserve type "2".
        await(() -> fragment.confEnterList.size() == 1);
        assertEquals("Launch day", fragment.confEnterList.get(0).getName());
        assertEquals("2", fragment.confEnterList.get(0).getReserveType());
    }

    /** The form's clock is Robolectric's (its class instrumented): at 22:54 the slot is 00:00 - 01:00 the next day. */
    @Test
    @Config(instrumentedPackages = "com.ralreno.oncon.app.conf.ArrangeLivingActivity")
    public void h5DefaultSlotIsRoundedUpToAQuarterHourAndCarriesIntoTheNextDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is global to the JVM, so it is set to UTC for this test and
        // restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Sets Robolectric's clock to 22:54:10 UTC; the instrumented form reads it as the
            // current time.
            SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-16T22:54:10Z").toEpochMilli());
            launch();
            tap(home.findViewById(R.id.ly_startLiving));
            ArrangeLivingActivity form = openLiveForm(started());
            // The start falls past midnight, so both dates move to the following day.
            assertEquals("2026-12-17 00:00", form.startDateText.getText() + " " + form.startTimeText.getText());
            assertEquals("2026-12-17 01:00", form.endDateText.getText() + " " + form.endTimeText.getText());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void h5PastStartAndReversedEndShowRed() throws Exception {
        launch();
        tap(home.findViewById(R.id.ly_startLiving));
        ArrangeLivingActivity form = openLiveForm(started());
        // Red marks a field that fails its check; black is the normal color.
        int red = app.getColor(R.color.red);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Yesterday at 10:00, computed from the real clock, lies in the past, so the start date
        // turns red.
        pick(form, R.id.ly_live_start, format.format(new Date(System.currentTimeMillis() - 86400000L)) + " 10:00");
        assertEquals(red, form.startDateText.getCurrentTextColor());
        // A start far in the future turns the start date back to black.
        pick(form, R.id.ly_live_start, "2999-01-01 10:00");
        assertEquals(app.getColor(R.color.black), form.startDateText.getCurrentTextColor());
        // An end at 09:45 on the start's day comes before the 10:00 start, so the end time turns
        // red, yet the picked text is kept.
        pick(form, R.id.ly_live_end, "2999-01-01 09:45");
        assertEquals(red, form.endTimeText.getCurrentTextColor());
        assertEquals("09:45", form.endTimeText.getText().toString());

        form.titleInput.setText("Backwards");
        form.introInput.setText("Ends before it starts");
        tap(form.findViewById(R.id.iv_live_agreement));
        // Submitting with the end before the start is refused with a toast; the form stays open
        // and no reservation is stored.
        tap(form.findViewById(R.id.tv_arrange_live));
        await(() -> "The live must end after it starts".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isFinishing() && server.conf.reservations.isEmpty());
    }

    private static void pick(ArrangeLivingActivity form, int row, String dateTime) throws Exception {
        // Tapping a time row opens a dialog with date and time pickers, taken here as the latest
        // dialog.
        tap(form.findViewById(row));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime));
        View root = dialog.getWindow().getDecorView();
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes through unchanged.
        find(root, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(root, TimePicker.class);
        time.setHour(c.get(Calendar.HOUR_OF_DAY));
        time.setMinute(c.get(Calendar.MINUTE));
        // Confirming with the positive button applies the picked values; the idle then runs what
        // the form posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first for the first TextView whose text equals text exactly; null when none
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches depth-first and returns the view itself or the first descendant of the given type,
     * or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void h5EditALiveFromItsDetailsKeepsItsCircleOrTakesThePersonalOne() throws Exception {
        launch();
        ImConnection.get().addGroup("g7", "Team");
        // The reservation is made directly through ApiUrls, so the home sees it only after a
        // refresh.
        new unnamed.ApiUrls(app).reserveLive("Old title", "Ann", "2999-01-01 10:00:00", "2999-01-01 11:00:00",
                "Intro", "1", "g7", "0");
        SwipeRefreshLayout refresh = home.findViewById(R.id.refreshL);
        pullToRefresh(refresh);
        await(() -> fragment.confEnterList.size() == 1);
        // Position 1 is the first reservation, after the list's header row.
        fragment.confListView.performItemClick(null, 1, 1);
        Intent details = started();
        assertEquals(ArrangeLiveInfoActivity.class.getName(), details.getComponent().getClassName());
        ArrangeLiveInfoActivity info = Robolectric.buildActivity(ArrangeLiveInfoActivity.class, details).setup().get();
        // The edit button becomes enabled once the details have loaded.
        await(() -> info.editButton.isEnabled());
        tap(info.editButton);
        ArrangeLivingActivity form = openLiveForm(started());
        // The form opens filled with the reservation's title, start time and circle.
        assertEquals("Old title", form.titleInput.getText().toString());
        assertEquals("10:00", form.startTimeText.getText().toString());
        assertEquals("Team", form.circleText.getText().toString());
        form.titleInput.setText("New title");
        submit(form);
        // stored is the server's record of this reservation. It is read again after the next edit,
        // so the check there relies on the server updating this record in place.
        JSONObject stored = server.conf.reservations.get(0);
        assertEquals("New title", stored.getString("name"));
        assertEquals("g7", stored.getString("groupId"));
        await(() -> "New title".equals(fragment.confEnterList.get(0).getName()));

        // The personal circle is the account's own live circle on the server.
        tap(info.editButton);
        ArrangeLivingActivity again = openLiveForm(started());
        tap(again.findViewById(R.id.select_live_circle));
        tap(find(again.groupPresenter.circlePopup.window.getContentView(), app.getString(R.string.personal_circle)));
        submit(again);
        // Choosing the personal circle sends "live_" followed by the account number as groupId.
        assertEquals("live_" + ME, stored.getString("groupId"));

        // Without a live circle on the server nothing is sent, and the form is not left blocked.
        server.conf.groups.put(ME, new JSONArray());
        // Request counts are taken before the third edit, so the checks below see only the
        // requests that edit causes.
        int asked = server.requestsOfType("video_conf_group_list").size();
        int modified = server.requestsOfType("videolive_reserve_modify").size();
        tap(info.editButton);
        ArrangeLivingActivity third = openLiveForm(started());
        tap(third.findViewById(R.id.select_live_circle));
        tap(find(third.groupPresenter.circlePopup.window.getContentView(), app.getString(R.string.personal_circle)));
        if (!third.agreed) {
            tap(third.findViewById(R.id.iv_live_agreement));
        }
        tap(third.findViewById(R.id.tv_arrange_live));
        // Done when a new group list query has gone out and the latest dialog is no longer
        // showing.
        await(() -> server.requestsOfType("video_conf_group_list").size() > asked && !ShadowDialog.getLatestDialog().isShowing());
        // No modify request went out, and the form stays open.
        assertTrue(!third.isFinishing() && server.requestsOfType("videolive_reserve_modify").size() == modified);
    }

    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it triggers the refresh without a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void h6ListSortedRefreshedOpenedInvitedAndEdited() throws Exception {
        // Today's date in the default time zone, used for a reservation later today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        server.conf.reserveConference(ME, "Late", "2999-02-01 10:00:00", "2999-02-01 11:00:00");
        server.conf.reserveConference(ME, "Early", "2999-01-01 10:00:00", "2999-01-01 11:00:00");
        launch();
        await(() -> fragment.confEnterList.size() == 2);
        // The list is ordered by start time, earliest first.
        assertEquals("Early", fragment.confEnterList.get(0).getName());
        // The empty-list image is hidden once rows exist.
        assertEquals(View.GONE, home.findViewById(R.id.iv_empty).getVisibility());

        JSONObject todays = server.conf.reserveConference(ME, "Today", today + " 23:00:00", today + " 23:30:00");
        pullToRefresh(home.findViewById(R.id.refreshL));
        await(() -> fragment.confEnterList.size() == 3);
        ConfEnterData first = fragment.confEnterList.get(0);
        // Today's reservation comes before the ones in later years.
        assertEquals("Today", first.getName());

        // Position 1 is the first row after the header, so the details of Today open.
        fragment.confListView.performItemClick(null, 1, 1);
        Intent details = started();
        assertEquals(ConfInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(todays.getString("reserveId"), details.getStringExtra("reserveId"));

        // findViewById returns the first invite button in the tree; the reservationid checked
        // below shows it belongs to Today's row.
        tap(home.findViewById(R.id.tv_invite));
        // The share dialog opens only after the share query has been answered.
        await(() -> fragment.confStore.shareDialog != null && fragment.confStore.shareDialog.isShowing());
        assertEquals(todays.getString("reserveId"),
                server.requestsOfType("video_conf_client_share_query").get(0).getString("reservationid"));

        // Edit opens ArrangeMeetingActivity for the same reservation.
        tap(home.findViewById(R.id.tv_edit));
        Intent edit = started();
        assertEquals(ArrangeMeetingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(todays.getString("reserveId"), edit.getStringExtra("reservationid"));

        // A reservation lacking a field ends the reading there; the list view is still told of the rows read.
        server.conf.reserveConference(ME, "Added", "2999-03-01 10:00:00", "2999-03-01 11:00:00");
        // With liveIntro removed from "Broken", only "Added" joins the list, giving 4 rows.
        server.conf.reserveConference(ME, "Broken", "2999-04-01 10:00:00", "2999-04-01 11:00:00").remove("liveIntro");
        pullToRefresh(home.findViewById(R.id.refreshL));
        await(() -> fragment.confEnterList.size() == 4);
        ListView list = fragment.confListView;
        // A second of idle lets the adapter's change reach the ListView before its count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The ListView's count includes its header views, so it is 4 rows plus the headers.
        assertEquals(list.getHeaderViewsCount() + 4, list.getCount());
    }
}
