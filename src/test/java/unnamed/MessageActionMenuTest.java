/*
 * Exercises MessageActionMenu in a Robolectric activity against the backend server and the IM
 * connection. Each test sends a message to group g1 and opens the menu with a long click on an
 * anchor view tagged with position 0. It then reads the actions the menu offers or clicks a row by
 * its label. The menu's two callbacks are captured: updated receives messages the menu changed,
 * such as a translation, and more receives positions sent by the More action. Work that finishes
 * on another thread is awaited by polling.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.im.ImConnection;

@RunWith(RobolectricTestRunner.class)
public class MessageActionMenuTest {

    BackendServer server;
    BaseActivity activity;
    View anchor;
    List<SIXmppMessage> updated = new ArrayList<>();
    List<Integer> more = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // A new backend is started for each test. The username set here is the one the collection
        // check below opens MyCollHelper with.
        server = BackendServer.start();
        AccountData.getInstance().setUsername("u-menu");
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        anchor = new TextView(activity);
        activity.setContentView(anchor);
        // The menu reads the message position from this tag; the More action reports it back,
        // which is why more ends up as [0].
        anchor.setTag(R.id.tag_position, 0);
        ImConnection.get().addGroup("g1", "Team");
    }

    /**
     * The time is pushed age milliseconds into the past, so the menu's age rules can be tested.
     * The message is sent through the connection so that Recall and Delete later find it in the
     * group.
     */
    SIXmppMessage send(String id, String text, ContentType type, long age) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = id;
        msg.to = "g1";
        msg.textContent = text;
        msg.contentType = type;
        msg.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        msg.time = System.currentTimeMillis() - age;
        ImConnection.get().send(msg);
        return msg;
    }

    MessageActionMenu menuFor(SIXmppMessage msg) {
        List<SIXmppMessage> list = new ArrayList<>();
        list.add(msg);
        MessageActionMenu menu = new MessageActionMenu(activity, list, "g1", MessageSelection.SelectMode.NORMAL,
                updated::add, more::add);
        // The long click must return true; it also fills menuItems and shows the popup that the
        // tests read and click.
        assertTrue(menu.onLongClick(anchor));
        return menu;
    }

    static String actions(MessageActionMenu menu) {
        StringBuilder s = new StringBuilder();
        // Action names are joined in menu order; they differ from the visible labels, for example
        // Coll versus "Collect" and Repeal versus "Recall".
        for (ContextMenuItem item : menu.menuItems) {
            s.append(item.action).append(' ');
        }
        return s.toString().trim();
    }

    /** Clicks the menu row with the label. */
    static void choose(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                choose(((ViewGroup) view).getChildAt(i), label);
            }
        }
    }

    /**
     * Polls at most 200 times at 50 ms intervals, about 10 s in all, and runs the main looper on
     * each pass because the result is posted there from another thread.
     */
    void awaitUpdate() throws Exception {
        for (int i = 0; i < 200 && updated.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void menuFollowsTheMessageTypeAgeAndMarker() {
        // A fresh text message offers Repeal. At 7200000 ms, two hours old, Repeal is replaced by
        // Delete. Text matching the marker pattern loses Coll and CopyMore. deleteOnlyText offers
        // only Delete, an image lacks Copy, and a live start or end message offers Delete and
        // CopyMore.
        assertEquals("Copy Transmit Coll Repeal CopyMore", actions(menuFor(send("m1", "hello", ContentType.TYPE_TEXT, 0))));
        assertTrue(menuFor(send("m1", "hello", ContentType.TYPE_TEXT, 0)).isPopupShowing());
        assertEquals("Copy Transmit Coll Delete CopyMore", actions(menuFor(send("m2", "old", ContentType.TYPE_TEXT, 7200000L))));
        assertEquals("Copy Transmit Delete", actions(menuFor(send("m3", "join ##1b5764c3687efbde 800000001", ContentType.TYPE_TEXT, 0))));
        assertEquals("Delete", actions(menuFor(send("m4", SpecialMessages.deleteOnlyText, ContentType.TYPE_TEXT, 0))));
        assertEquals("Transmit Coll Repeal CopyMore", actions(menuFor(send("m5", "img", ContentType.TYPE_IMAGE, 0))));
        assertEquals("Delete CopyMore", actions(menuFor(send("m6", "x", ContentType.TYPE_LIVE_START_AND_END, 0))));
    }

    @Test
    public void chosenActionsCopyCollectOnceRepealForwardAndMore() {
        SIXmppMessage msg = send("c1", "hello", ContentType.TYPE_TEXT, 0);
        MessageActionMenu menu = menuFor(msg);
        choose(menu.popupWindow.contentView, "Copy");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Collecting the same message twice leaves one stored entry for c1, and the last toast is
        // "Collected".
        for (int i = 0; i < 2; i++) {
            menu.onLongClick(anchor);
            choose(menu.popupWindow.contentView, "Collect");
        }
        assertEquals(1, new MyCollHelper("u-menu").queryAllMessageOfThread().stream().filter(c -> "c1".equals(c.id)).count());
        assertEquals("Collected", ShadowToast.getTextOfLatestToast());

        // Forward starts a chooser whose wrapped intent carries the message text as EXTRA_TEXT.
        menu.onLongClick(anchor);
        choose(menu.popupWindow.contentView, "Forward");
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        menu.onLongClick(anchor);
        choose(menu.popupWindow.contentView, "More");
        assertEquals(List.of(0), more);
        menu.onLongClick(anchor);
        // The menu is opened before the age shift, so Recall is still offered and the one-hour
        // check happens at click time. 3600001 ms is 1 ms past an hour, so the toast refuses.
        // After the time is restored, Recall removes c1 from the group.
        msg.time -= 3600001L;
        choose(menu.popupWindow.contentView, "Recall");
        assertEquals("Messages older than one hour cannot be recalled", ShadowToast.getTextOfLatestToast());
        msg.time += 3600001L;
        menu.onLongClick(anchor);
        choose(menu.popupWindow.contentView, "Recall");
        assertTrue(ImConnection.get().getMessages("g1").stream().noneMatch(m -> "c1".equals(m.id)));
    }

    @Test
    public void translationArrivesOnTheMessageAndSpeechFailureShowsAsItsText() throws Exception {
        // The glossary is keyed by the app language with "_" turned into "-". translateEnabled is
        // static, so it is switched off again in finally for the other tests.
        server.translate.glossaries.put(BaseActivity.getLang().replace("_", "-"), Map.of("hallo", "hello"));
        AppConfig.translateEnabled = true;
        try {
            SIXmppMessage msg = send("t1", "hallo team", ContentType.TYPE_TEXT, 0);
            choose(menuFor(msg).popupWindow.contentView, "Translate");
            awaitUpdate();
            assertEquals("hello team", updated.get(0).textTranslation);

            updated.clear();
            SIXmppMessage voice = send("t2", "", ContentType.TYPE_AUDIO, 0);
            // The audio file does not exist, so speech-to-text fails and the failure text is
            // stored in textTranslation. An audio message offers Totxt but no Copy or Transmit.
            voice.audioPath = "/nonexistent/voice.ilbc";
            MessageActionMenu menu = menuFor(voice);
            assertEquals("Coll Repeal CopyMore Totxt", actions(menu));
            choose(menu.popupWindow.contentView, "To text");
            awaitUpdate();
            assertEquals("Translation failed", updated.get(0).textTranslation);
        } finally {
            AppConfig.translateEnabled = false;
        }
    }

    @Test
    public void deleteRunsOffTheUiThreadAndRemovesTheMessage() throws Exception {
        // The message is two hours old, so Delete is offered. The removal happens off the UI
        // thread, so the loop polls at most 100 times at 50 ms intervals without running the
        // looper.
        choose(menuFor(send("d1", "bye", ContentType.TYPE_TEXT, 7200000L)).popupWindow.contentView, "Delete");
        for (int i = 0; i < 100 && ImConnection.get().getMessages("g1").stream().anyMatch(m -> "d1".equals(m.id)); i++) {
            Thread.sleep(50);
        }
        assertTrue(ImConnection.get().getMessages("g1").stream().noneMatch(m -> "d1".equals(m.id)));
    }
}
