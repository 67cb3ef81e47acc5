/*
 * Keeps one user's group ids in a set, and every access is synchronized on the cache, so threads
 * may add, remove and check at the same time. Adding an id twice stores it once.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/** The groups in which a user may start lives. */
public class UserGroupCache {

    public final String username;
    private final Set<String> groups = new HashSet<>();

    public UserGroupCache(String username) {
        this.username = username;
    }

    public synchronized void add(String groupId) {
        groups.add(groupId);
    }

    public synchronized void remove(String groupId) {
        groups.remove(groupId);
    }

    public synchronized boolean contains(String groupId) {
        return groups.contains(groupId);
    }
}
