/*
 * A process-wide singleton that keeps one VideoLiveInfo per group id behind synchronized methods,
 * and reads a group's live right from the application's contact manager.
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;
import java.util.Map;

/** The lives this device started, by group, and the live rights the contact manager stores. */
public class LiveCache {

    private static LiveCache instance;

    private final Map<String, VideoLiveInfo> lives = new HashMap<>();

    public static synchronized LiveCache getInstance() {
        if (instance == null) {
            instance = new LiveCache();
        }
        return instance;
    }

    public synchronized VideoLiveInfo getLive(String groupId) {
        return lives.get(groupId);
    }

    public synchronized void addLive(VideoLiveInfo live) {
        // Lives are keyed by groupId, so adding a second live for the same group replaces the
        // first.
        lives.put(live.groupId, live);
    }

    public synchronized void removeLive(VideoLiveInfo live) {
        // Removal goes by groupId alone, so it drops whatever live is stored for that group, even
        // another instance.
        lives.remove(live.groupId);
    }

    public String getLiveRight(String groupId) {
        return MyApplication.getInstance().contactManager.getLiveRight(groupId);
    }
}
