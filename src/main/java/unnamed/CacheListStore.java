package unnamed;

import java.util.Collections;
import java.util.List;

public interface CacheListStore {
    // Store that keeps nothing and always loads an empty list.
    CacheListStore EMPTY = new CacheListStore() {
        @Override
        public List<CacheItem> loadList(CacheKey key) {
            // Immutable list: callers that add to the loaded list get
            // UnsupportedOperationException.
            return Collections.emptyList();
        }

        @Override
        public void saveList(CacheKey key, List<CacheItem> list) {
        }
    };

    List<CacheItem> loadList(CacheKey cacheKey);

    void saveList(CacheKey cacheKey, List<CacheItem> list);
}
