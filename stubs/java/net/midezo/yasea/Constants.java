// Stand-in for yasea's Constants: the player library's log level and the log switch.
package net.midezo.yasea;

public class Constants {
    public static final int LOG_LIVE_LIB = 5;

    public static boolean canLog() {
        return android.util.Log.isLoggable("yasea", android.util.Log.DEBUG);
    }
}
