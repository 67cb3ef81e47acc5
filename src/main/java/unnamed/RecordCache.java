package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Conference share info per user, by share key. Every RecordCache of one user sees the same
 * entries while the app runs.
 */
public class RecordCache {

    private static final Map<String, Map<String, ConfInfo>> users = new HashMap<>();

    private final Map<String, ConfInfo> records;

    public RecordCache(String username) {
        synchronized (users) {
            Map<String, ConfInfo> mine = users.get(username);
            if (mine == null) {
                mine = new HashMap<>();
                users.put(username, mine);
            }
            records = mine;
        }
    }

    public void put(ConfInfo confInfo, String key) {
        synchronized (records) {
            records.put(key, confInfo);
        }
    }

    public ConfInfo get(String key) {
        synchronized (records) {
            return records.get(key);
        }
    }
}
