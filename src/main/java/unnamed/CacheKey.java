package unnamed;

/**
 * Names one stored list of a CacheListStore.
 */
public class CacheKey {
}
