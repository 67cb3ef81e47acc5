// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): the native log switch.
package org.webrtc;

public class Logging {

    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    public static volatile Severity severity = Severity.LS_NONE;

    public static void enableLogToDebugOutput(Severity level) {
        severity = level;
    }
}
