package unnamed;

/**
 * What was sent on a TransferTask.
 */
public class RequestInfo {
}
