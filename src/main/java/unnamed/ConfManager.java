package unnamed;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.List;

import stub.im.ImConnection;

/**
 * The app's view of the IM state: groups, contacts' names and chat messages.
 */
public class ConfManager {

    private static ConfManager instance;

    private final ConfPannelHelper pannelHelper = new ConfPannelHelper();

    public static synchronized ConfManager getInstance() {
        if (instance == null) {
            instance = new ConfManager();
        }
        return instance;
    }

    /** Name look-ups (members, contacts) are answered here. */
    public ConfManager getMemberHelper() {
        return this;
    }

    public ConfManager getContactHelper() {
        return this;
    }

    public ConfPannelHelper getPannelHelper() {
        return pannelHelper;
    }

    /** The contact's name, or the id when none is known. */
    public String getDisplayName(String user) {
        return ImConnection.get().getName(user);
    }

    /** The group, or null when the user is not in it. */
    public SIXmppGroupInfo getGroupInfo(String groupId) {
        return ImConnection.get().getGroup(groupId);
    }

    public List<SIXmppMessage> getMessages(String chatId) {
        return ImConnection.get().getMessages(chatId);
    }

    /** Whether the chat is a group chat. */
    public boolean isGroup(String threadId) {
        return getGroupInfo(threadId) != null;
    }

    /** Takes a sent message back from the chat, for everyone in it. */
    public void repealMessage(String threadId, String msgId, boolean isGroup) {
        ImConnection.get().removeMessage(threadId, msgId);
    }

    public void deleteMessage(String threadId, String msgId) {
        ImConnection.get().removeMessage(threadId, msgId);
    }

    public List<SIXmppGroupInfo> getGroups() {
        return ImConnection.get().getGroups();
    }

    /** The conference shown by the conference screen. */
    public ConfInfo session;

    public ConfPannelHelper getHelper() {
        return pannelHelper;
    }

    public ConfInfo getSession() {
        return session;
    }
}
