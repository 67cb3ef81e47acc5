package com.ralreno.oncon.live.util;

/**
 * The live and camera code's log front; each call writes to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void printStackTrace(Throwable t) {
        android.util.Log.e("oncon", "", t);
    }
}
