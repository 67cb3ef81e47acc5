package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Per-group facts of the contacts: the live right ("1" may start lives) and the group's name. */
public class ContactManager {

    private final Map<String, String> liveRights = new ConcurrentHashMap<>();

    public void setLiveRight(String groupId, String right) {
        liveRights.put(groupId, right);
    }

    public String getLiveRight(String groupId) {
        return liveRights.get(groupId);
    }

    public String getGroupName(String groupId) {
        com.ralreno.oncon.api.SIXmppGroupInfo group = ConfManager.getInstance().getGroupInfo(groupId);
        return group == null ? groupId : group.name;
    }
}
