// Stand-in for the IM service behind the SIXmpp* API: an in-process server that keeps the groups,
// the contacts' names and each chat's messages, and delivers every sent message to the registered
// receive listeners (and reports it sent to the send listeners).
package stub.im;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImConnection {

    private static final ImConnection instance = new ImConnection();

    private final Map<String, SIXmppGroupInfo> groups = new ConcurrentHashMap<>();
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final Map<String, List<SIXmppMessage>> chats = new ConcurrentHashMap<>();
    private final List<SIXmppReceiveMessageListener> receiveListeners = new CopyOnWriteArrayList<>();
    private final List<SIXmppSendMessageListener> sendListeners = new CopyOnWriteArrayList<>();

    public static ImConnection get() {
        return instance;
    }

    /** The connection's server information is complete once connected; in-process it always is. */
    public boolean isConnInfoFinished() {
        return true;
    }

    public void addGroup(String groupId, String name) {
        groups.put(groupId, new SIXmppGroupInfo(groupId, name));
    }

    public SIXmppGroupInfo getGroup(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    public List<SIXmppGroupInfo> getGroups() {
        return new ArrayList<>(groups.values());
    }

    public void setName(String user, String name) {
        names.put(user, name);
    }

    /** The contact's name, or the id itself when none is known. */
    public String getName(String user) {
        String name = user == null ? null : names.get(user);
        return name == null ? user : name;
    }

    /** A copy of the chat's messages in the order sent. */
    public List<SIXmppMessage> getMessages(String chatId) {
        List<SIXmppMessage> list = chatId == null ? null : chats.get(chatId);
        return list == null ? new ArrayList<SIXmppMessage>() : new ArrayList<>(list);
    }

    /** Removes the message from its chat; false when the chat has no such message. */
    public boolean removeMessage(String chatId, String msgId) {
        List<SIXmppMessage> chat = chatId == null ? null : chats.get(chatId);
        return chat != null && chat.removeIf(m -> msgId.equals(m.id));
    }

    public void addReceivedMessageListener(SIXmppReceiveMessageListener l) {
        receiveListeners.add(l);
    }

    public void removeReceivedMessageListener(SIXmppReceiveMessageListener l) {
        receiveListeners.remove(l);
    }

    public void addSendMessageListener(SIXmppSendMessageListener l) {
        sendListeners.add(l);
    }

    public void removeSendMessageListener(SIXmppSendMessageListener l) {
        sendListeners.remove(l);
    }

    /** Stores the message in its chat, reports it sent and delivers it to every receive listener. */
    public void send(SIXmppMessage msg) {
        for (SIXmppSendMessageListener l : sendListeners) {
            l.statusChanged(msg, "sent", msg.to);
        }
        deliver(msg);
    }

    /** A message from the server side (a service's notice): stored in its chat and delivered. */
    public void deliver(SIXmppMessage msg) {
        chats.computeIfAbsent(msg.to, chat -> new CopyOnWriteArrayList<>()).add(msg);
        for (SIXmppReceiveMessageListener l : receiveListeners) {
            l.receiveMessage(msg.to, msg);
        }
    }
}
