/*
 * Receives a notification when a cache info entry is added or removed.
 */
package unnamed;

import com.ralreno.oncon.data.CacheInfoData;

public interface CacheInfoCallback {

    void onCacheInfoAdded(CacheInfoData cacheInfoData);

    void onCacheInfoRemoved(CacheInfoData cacheInfoData);
}
