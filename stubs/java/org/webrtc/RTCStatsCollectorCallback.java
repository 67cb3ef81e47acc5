// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): receives a stats report.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
