package unnamed;

import com.ralreno.webrtc.publisher.RTCPublishError;

/**
 * Events and errors of a WebRtcPublisher, delivered on its session thread. Event ids: 1 EGL
 * context, 2 ICE connected, 3 answer applied, 4 stats (StatsSummary), 5 stopped, 6 frame size.
 */
public interface PublishListener {
    void onEvent(EventMessage message);

    void onError(RTCPublishError error);
}
