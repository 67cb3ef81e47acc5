package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/** Told of a comment the bar sent over IM. */
public interface MessageListener {

    void onMessageSent(SIXmppMessage msg);
}
