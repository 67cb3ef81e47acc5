package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.List;

/** Handed a live's chat history. */
public interface MessageCallback {

    void onMessages(List<SIXmppMessage> list);
}
