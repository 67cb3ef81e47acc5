package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import stub.im.ImConnection;

/**
 * Sends IM messages through the IM connection and hands the live-op events it receives (types 59,
 * 60, 67) to the listeners registered under "LISTENER_IM_LIVE_OP", and type 66 (signed in to the
 * conference elsewhere) to the conference screens.
 */
public class ForwardHelper implements SIXmppReceiveMessageListener {

    public static final String LISTENER_IM_LIVE_OP = "LISTENER_IM_LIVE_OP";

    private static ForwardHelper instance;

    public static synchronized ForwardHelper getInstance() {
        if (instance == null) {
            instance = new ForwardHelper();
            ImConnection.get().addReceivedMessageListener(instance);
        }
        return instance;
    }

    /** Forwards the message's text: the system's chooser lets the user pick where to. */
    public static void forward(Context context, SIXmppMessage msg) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, msg.textContent);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public ImConnection getMessageManager() {
        return ImConnection.get();
    }

    /** Sends the text to the user or group and returns the message sent. */
    public SIXmppMessage sendTextMessage(String to, String text) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = UUID.randomUUID().toString();
        msg.from = AccountData.getInstance().getBindphonenumber();
        msg.to = to;
        msg.textContent = text;
        msg.time = System.currentTimeMillis();
        String type = OnconIMMessage.parseExtMsg(text).get("type");
        if ("61".equals(type)) {
            msg.contentType = SIXmppMessage.ContentType.TYPE_LIVE_OP_61;
        } else if ("59".equals(type)) {
            msg.contentType = SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END;
        } else if ("60".equals(type) || "67".equals(type)) {
            msg.contentType = SIXmppMessage.ContentType.TYPE_LIVE_OP;
        }
        ImConnection.get().send(msg);
        return msg;
    }

    @Override
    public void receiveMessage(String chatId, SIXmppMessage msg) {
        HashMap<String, String> ext = OnconIMMessage.parseExtMsg(msg.textContent);
        String type = ext.get("type");
        if ("59".equals(type) || "60".equals(type) || "67".equals(type)) {
            for (Object l : MyApplication.getInstance().getListeners(LISTENER_IM_LIVE_OP)) {
                ((LiveOpListener) l).onLiveOp(ext);
            }
        } else if ("66".equals(type) && ConfNotifier.currentConf != null) {
            // The account entered the conference on another device: the conference screen ends it here.
            ConfNotifier.sendCommand(ConfNotifier.currentConf, "ExtMsg66", null);
        }
    }

    @Override
    public void viewMessage(String chatId, ArrayList<SIXmppMessage> msgs) {
    }
}
