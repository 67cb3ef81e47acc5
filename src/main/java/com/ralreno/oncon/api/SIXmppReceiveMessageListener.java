package com.ralreno.oncon.api;

import java.util.ArrayList;

/** Told of each message received in a chat (chat id, message). */
public interface SIXmppReceiveMessageListener {

    void receiveMessage(String chatId, SIXmppMessage msg);

    void viewMessage(String chatId, ArrayList<SIXmppMessage> msgs);
}
