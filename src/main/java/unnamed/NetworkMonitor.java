/*
 * Turns the system's default-network callbacks into conference events. The base class's register
 * and unregister hooks attach and detach one callback instance, whose onAvailable and onLost emit
 * "connected" and "lost".
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Watches the network during a conference: "connected" when a network becomes available, "lost"
 * when it goes.
 */
public class NetworkMonitor extends ConfEventMonitor {

    private final ConnectivityManager connectivity;

    /**
     * One callback instance is kept in a field because unregisterNetworkCallback must be given the
     * same object that was registered.
     */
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

    @Override
    protected void register() {
        connectivity.registerDefaultNetworkCallback(callback);
    }

    @Override
    protected void unregister() {
        connectivity.unregisterNetworkCallback(callback);
    }
}
