package com.ralreno.webrtc.publisher;

/**
 * A WebRTC publishing error: 20001 no reply, 20002 refused (403), 20003 no such stream (404),
 * 20004 bad reply, 20005 interrupted, 20006 ICE failed or lost.
 */
public class RTCPublishError {
    public final int code;
    public final String message;

    public RTCPublishError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
