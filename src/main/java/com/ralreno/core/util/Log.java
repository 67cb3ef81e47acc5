/*
 * Every public method is a fixed mix of priority, tag, message and optional throwable passed to
 * the private out, which does all the work. Many names are aliases that behave the same:
 * error(Throwable), exception(Throwable), printStack and logError all log an empty message plus
 * the stack trace at ERROR under the default tag. A null tag always falls back to that default, so
 * passing null or TAG gives the same line.
 */
package com.ralreno.core.util;

/**
 * The app's log front. The code calls it under several names; each writes to android.util.Log.
 */
public final class Log {

    /**
     * Default tag for the methods without a tag argument, and whenever a caller passes a null tag.
     */
    private static final String TAG = "oncon";

    private Log() {
    }

    /**
     * Builds the final text and hands it to android.util.Log.println at the given priority; the
     * tag reaching println is never null.
     */
    private static void out(int priority, String tag, String msg, Throwable t) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        String text = String.valueOf(msg);
        if (t != null) {
            // The stack trace goes on its own line after the message, so with an empty message the
            // logged text starts with a newline and then the trace.
            text = text + '\n' + android.util.Log.getStackTraceString(t);
        }
        android.util.Log.println(priority, tag == null ? TAG : tag, text);
    }

    public static void d(String msg) {
        out(android.util.Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        out(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void i(String msg) {
        out(android.util.Log.INFO, TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        out(android.util.Log.INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        out(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        out(android.util.Log.ERROR, tag, msg, t);
    }

    public static void error(String msg) {
        out(android.util.Log.ERROR, TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        out(android.util.Log.ERROR, tag, msg, null);
    }

    public static void error(String msg, Throwable t) {
        out(android.util.Log.ERROR, TAG, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        out(android.util.Log.ERROR, tag, msg, t);
    }

    public static void error(Throwable t) {
        out(android.util.Log.ERROR, TAG, "", t);
    }

    public static void exception(Throwable t) {
        out(android.util.Log.ERROR, TAG, "", t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        out(android.util.Log.ERROR, tag, msg, t);
    }

    public static void info(String msg) {
        out(android.util.Log.INFO, TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        out(android.util.Log.INFO, tag, msg, null);
    }

    public static void debug(String msg) {
        out(android.util.Log.DEBUG, TAG, msg, null);
    }

    public static void e(Throwable t) {
        // Unlike the other throwable-only methods it passes a null tag, which out replaces with
        // TAG, so the output is the same.
        out(android.util.Log.ERROR, null, "", t);
    }

    public static void verbose(String msg) {
        out(android.util.Log.VERBOSE, null, msg, null);
    }

    public static void verbose(String tag, String msg) {
        out(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void print(String tag, String msg) {
        out(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void print(String msg) {
        out(android.util.Log.DEBUG, null, msg, null);
    }

    public static void printMessage(String msg) {
        out(android.util.Log.DEBUG, TAG, msg, null);
    }

    public static void printNotice(String tag, String msg) {
        out(android.util.Log.INFO, tag, msg, null);
    }

    public static void printWarning(String tag, String msg) {
        out(android.util.Log.WARN, tag, msg, null);
    }

    public static void printWithCause(String tag, String msg, Throwable t) {
        // Logs the cause at WARN, the only method that pairs a throwable with a priority other
        // than ERROR.
        out(android.util.Log.WARN, tag, msg, t);
    }

    public static void printStack(Throwable t) {
        out(android.util.Log.ERROR, TAG, "", t);
    }

    public static void printStackTrace(Throwable t) {
        out(android.util.Log.ERROR, TAG, "", t);
    }

    public static void logWithTag(String tag, String msg) {
        out(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void logMessage(String msg) {
        out(android.util.Log.DEBUG, TAG, msg, null);
    }

    public static void logMessage(String tag, String msg) {
        out(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void logObjects(Object[] objects) {
        // Arrays.toString lists the elements in brackets, e.g. {1, "a"} is logged as "[1, a]"; a
        // null array is logged as "null".
        out(android.util.Log.DEBUG, TAG, java.util.Arrays.toString(objects), null);
    }

    public static void logError(Throwable t) {
        out(android.util.Log.ERROR, TAG, "", t);
    }

    public static void logThrowable(Throwable t) {
        out(android.util.Log.ERROR, TAG, "", t);
    }
}
