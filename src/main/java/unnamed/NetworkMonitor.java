package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Watches the network during a conference: "connected" when a network becomes available, "lost"
 * when it goes.
 */
public class NetworkMonitor {

    public ConfEventListener eventListener;
    public ConfInfo confInfo;

    private final ConnectivityManager connectivity;
    private boolean started;

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            emit("connected");
        }

        @Override
        public void onLost(Network network) {
            emit("lost");
        }
    };

    public NetworkMonitor(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void init() {
        started = false;
    }

    private void emit(String msg) {
        if (eventListener != null) {
            eventListener.onEvent(msg, confInfo == null ? "" : confInfo.confId);
        }
    }

    public void start() {
        if (!started) {
            started = true;
            connectivity.registerDefaultNetworkCallback(callback);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            connectivity.unregisterNetworkCallback(callback);
        }
    }
}
