package unnamed;

import javax.annotation.Nullable;

/**
 * Every callback is an empty default, so subclasses override only the events they need.
 */
public abstract class TransferListener {
    public void onStatusChanged(final TransferTask task, int errid, String errorMsg) {
    }

    public void onHeadersReceived(TransferTask task, final ResponseInfo requestInfo) {
    }

    public void onRequestStarted(TransferTask task, final RequestInfo bytes) {
    }

    public void onMessageReceived(TransferTask task, String message) {
    }

    public void onFailure(final TransferTask task, Throwable error, @Nullable final RequestInfo bytes) {
    }

    public void onStatusError(TransferTask task, int code, String message) {
    }
}
