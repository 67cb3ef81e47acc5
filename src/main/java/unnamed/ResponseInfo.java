package unnamed;

/**
 * The headers received on a TransferTask.
 */
public class ResponseInfo {
}
