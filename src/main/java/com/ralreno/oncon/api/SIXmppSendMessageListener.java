package com.ralreno.oncon.api;

import java.util.List;

/** Told of the send status of own messages. */
public interface SIXmppSendMessageListener {

    void statusChanged(SIXmppMessage msg, String status, String chatId);

    void statusChanged(List<SIXmppMessage> msgs);
}
