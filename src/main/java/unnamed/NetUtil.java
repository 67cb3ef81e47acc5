/*
 * Reads the active network from ConnectivityManager and reduces it to one of four type codes.
 * Every connectivity check here goes through getNetworkType, so a network that is present but not
 * connected counts as offline.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The device's network state.
 */
public class NetUtil {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_OTHER = 2;

    public final Context context;

    public NetUtil(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return isConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }

    /** TYPE_WIFI, TYPE_MOBILE, TYPE_OTHER, or TYPE_NONE without a connected network. */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        // A missing ConnectivityManager is handled like having no active network, which gives
        // TYPE_NONE.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any other connected transport, such as Ethernet, falls through to TYPE_OTHER.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_OTHER;
    }

    /** The Wi-Fi signal level from 0 to 4. */
    public int getWifiLevel() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // calculateSignalLevel splits the RSSI range into 5 buckets, so the result is 0 to 4. It
        // reads the Wi-Fi connection info even when Wi-Fi is not the active network.
        return WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5);
    }
}
