package unnamed;

/**
 * How a sync call syncs: everything, or only what changed since the last sync.
 */
public enum SyncMode {
    FULL, CHANGES
}
