package unnamed;

/**
 * One entry of a list that a CacheListStore keeps.
 */
public class CacheItem {
}
