/*
 * A list adapter that renders each IM message as one white TextView line. Plain text shows as
 * "sender: text"; live start/end, live-op and other types show as localized lines, using fields
 * parsed from the message text. It reads the caller's list directly, so changes appear after
 * notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;
import java.util.List;

/** The live chat: "sender: text" for comments, a line for each live event. */
public class LiveMessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is stored as given, not copied; the caller adds to it and must then notify the
     * adapter.
     */
    private final List<SIXmppMessage> messages;

    public LiveMessageAdapter(Context context, List<SIXmppMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when messages are inserted before others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a TextView; otherwise a new one is built.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setTextColor(context.getResources().getColor(R.color.white));
        view.setText(getText(messages.get(position)));
        return view;
    }

    private String getText(SIXmppMessage msg) {
        // The sender's display name is looked up for every message, including types whose line
        // never uses it.
        String sender = ConfManager.getInstance().getDisplayName(msg.from);
        if (msg.contentType == SIXmppMessage.ContentType.TYPE_TEXT) {
            return sender + ": " + msg.textContent;
        }
        // Non-text messages carry key/value fields in their text. For example, a start/end message
        // with subType "2" reads as ended, and any other subType reads as in progress.
        HashMap<String, String> ext = OnconIMMessage.parseExtMsg(msg.textContent);
        if (msg.contentType == SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END) {
            return context.getString(LiveMessageUtil.isLiveEnd(ext) ? R.string.app_live_ended : R.string.app_live_state_ing);
        }
        if (msg.contentType == SIXmppMessage.ContentType.TYPE_LIVE_OP) {
            // A live-op line names the operatorUsername field from the message, not the sender.
            return context.getString(R.string.app_live_msg_op, ext.get("operatorUsername"));
        }
        // Any other content type, such as TYPE_LIVE_OP_61, falls back to the "shared" line with
        // the sender's name.
        return context.getString(R.string.app_live_msg_shared, sender);
    }
}
