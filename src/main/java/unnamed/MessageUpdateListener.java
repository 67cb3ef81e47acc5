package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/**
 * Told when a message changed in place, e.g. when its translation arrived.
 */
public interface MessageUpdateListener {
    void onMessageUpdated(SIXmppMessage message);
}
