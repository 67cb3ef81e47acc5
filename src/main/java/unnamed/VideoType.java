package unnamed;

/**
 * How a member's video is played: an RTMP stream or a WebRTC stream.
 */
public enum VideoType {
    Rtmp,
    WebRtc
}
