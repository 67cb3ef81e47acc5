/*
 * Adapter for okhttp3 WebSocket events in which every callback is an empty default, so subclasses
 * override only the ones they need.
 */
package unnamed;

import javax.annotation.Nullable;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

public abstract class TransferListener {
    public void onStatusChanged(final WebSocket webSocket, int errid, String errorMsg) {
    }

    public void onHeadersReceived(WebSocket webSocket, final Response response) {
    }

    public void onMessageReceived(WebSocket webSocket, final ByteString bytes) {
    }

    public void onMessageReceived(WebSocket webSocket, String message) {
    }

    /**
     * response is null when the failure happened before any HTTP response arrived.
     */
    public void onFailure(final WebSocket webSocket, Throwable error, @Nullable final Response response) {
    }

    public void onStatusError(WebSocket webSocket, int code, String message) {
    }
}
