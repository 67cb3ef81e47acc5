package unnamed;

/**
 * The connection a TransferListener hears about.
 */
public interface TransferTask {
}
