/*
 * Loads and saves lists of OkHttp cookies keyed by request URL, with storage left to each
 * implementation; EMPTY discards saves.
 */
package unnamed;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.Collections;
import java.util.List;

public interface CacheListStore {
    // Store that keeps nothing and always loads an empty list.
    CacheListStore EMPTY = new CacheListStore() {
        @Override
        public List<Cookie> loadList(HttpUrl url) {
            // Collections.emptyList is immutable, so callers must not add to this result.
            return Collections.emptyList();
        }

        @Override
        public void saveList(HttpUrl url, List<Cookie> cookies) {
        }
    };

    List<Cookie> loadList(HttpUrl url);

    void saveList(HttpUrl url, List<Cookie> cookies);
}
