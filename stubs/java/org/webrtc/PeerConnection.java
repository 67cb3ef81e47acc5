// Stand-in for org.webrtc (the served AAR holds native code that cannot load on the JVM): a
// send-only connection. The offer lists its tracks; the answer must answer each of them; ICE is a
// TCP connection to the answer's first reachable candidate that opens with the answer's user
// fragment, and media counts as sent while it holds.
// Observer and SDP callbacks run on the connection's own signalling thread.
package org.webrtc;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike libwebrtc, this connection sends no STUN or UDP connectivity checks. Once an answer with
 * as many m-lines as the offer is applied, it opens a TCP socket to the first answer candidate
 * that connects, writes the answer's user fragment, and hands that socket to each video track's
 * source. The frame records those sources then write count as sent media.
 */
public class PeerConnection {

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum KeyType { RSA, ECDSA }

    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public KeyType keyType = KeyType.ECDSA;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState state);

        void onIceConnectionChange(IceConnectionState state);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState state);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel channel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] streams);
    }

    private final Observer observer;
    private final ExecutorService signalling = Executors.newSingleThreadExecutor();
    private final List<RtpSender> senders = new ArrayList<>();
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private SessionDescription localOffer;
    private volatile Socket ice;
    private volatile boolean closed;
    private final Map<String, long[]> sentAtConnect = new HashMap<>();

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    public boolean removeTrack(RtpSender sender) {
        return senders.remove(sender);
    }

    /** One m-line per track, video first as added, each send-only. */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalling.execute(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("connection closed");
                return;
            }
            StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(UUID.randomUUID().getMostSignificantBits())
                    + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            String ufrag = UUID.randomUUID().toString().substring(0, 8);
            for (int i = 0; i < senders.size(); i++) {
                MediaStreamTrack track = senders.get(i).track;
                boolean video = "video".equals(track.kind);
                sdp.append("m=").append(track.kind).append(video ? " 9 UDP/TLS/RTP/SAVPF 102\r\n" : " 9 UDP/TLS/RTP/SAVPF 111\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n")
                        .append("a=mid:").append(i).append("\r\n")
                        .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                        .append("a=setup:actpass\r\n")
                        .append("a=sendonly\r\n")
                        .append("a=msid:- ").append(track.id).append("\r\n")
                        .append(video ? "a=rtpmap:102 H264/90000\r\n" : "a=rtpmap:111 opus/48000/2\r\n");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalling.execute(() -> {
            // Only an offer set from STABLE is accepted here, whereas libwebrtc also lets a local
            // answer or provisional answer be set after a remote offer.
            if (closed || sdp.type != SessionDescription.Type.OFFER || signalingState != SignalingState.STABLE) {
                sdpObserver.onSetFailure("cannot set local " + sdp.type + " in state " + signalingState);
                return;
            }
            localOffer = sdp;
            setSignalingState(SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
        });
    }

    /** The answer must hold one m-line per offered m-line; ICE starts once it is applied. */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalling.execute(() -> {
            if (closed || sdp.type != SessionDescription.Type.ANSWER || signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("cannot set remote " + sdp.type + " in state " + signalingState);
                return;
            }
            // The answer is checked only for its leading version line and its m-line count, while
            // libwebrtc parses the whole SDP and rejects malformed or mismatched media sections.
            if (!sdp.description.startsWith("v=0") || count(sdp.description, "\nm=") != count(localOffer.description, "\nm=")) {
                sdpObserver.onSetFailure("answer does not match the offer");
                return;
            }
            setSignalingState(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            connectIce(sdp.description);
        });
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        signalling.execute(() -> {
            Map<String, RTCStats> map = new HashMap<>();
            long now = System.currentTimeMillis() * 1000;
            for (RtpSender sender : senders) {
                MediaStreamTrack track = sender.track;
                long frames = 0;
                long bytes = 0;
                // The counts come only from video sources: the raw I420 sizes of frames captured
                // since the connection came up. Audio tracks, and every ICE state but CONNECTED,
                // report zero, whereas libwebrtc counts encoded RTP bytes.
                if (iceState == IceConnectionState.CONNECTED && !track.disposed && track instanceof VideoTrack) {
                    long[] base = sentAtConnect.get(track.id);
                    frames = ((VideoTrack) track).source.frames - base[0];
                    bytes = ((VideoTrack) track).source.bytes - base[1];
                }
                Map<String, Object> trackMembers = new HashMap<>();
                trackMembers.put("trackIdentifier", track.id);
                trackMembers.put("kind", track.kind);
                trackMembers.put("framesSent", frames);
                map.put("T" + track.id, new RTCStats(now, "track", "T" + track.id, trackMembers));
                Map<String, Object> rtpMembers = new HashMap<>();
                rtpMembers.put("trackId", "T" + track.id);
                rtpMembers.put("kind", track.kind);
                rtpMembers.put("bytesSent", bytes);
                map.put("O" + track.id, new RTCStats(now, "outbound-rtp", "O" + track.id, rtpMembers));
            }
            callback.onStatsDelivered(new RTCStatsReport(map));
        });
    }

    public void dispose() {
        closed = true;
        closeIce();
        signalling.execute(() -> {
            setIceState(IceConnectionState.CLOSED);
            setSignalingState(SignalingState.CLOSED);
        });
        signalling.shutdown();
    }

    /** Candidate lines: a=candidate:foundation component transport priority address port typ host. */
    private void connectIce(String answer) {
        setIceState(IceConnectionState.CHECKING);
        String ufrag = "";
        for (String line : answer.split("\r?\n")) {
            if (line.startsWith("a=ice-ufrag:")) {
                ufrag = line.substring("a=ice-ufrag:".length());
            }
            if (!line.startsWith("a=candidate:")) {
                continue;
            }
            String[] parts = line.split(" ");
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(parts[4], Integer.parseInt(parts[5])), 3000);
                // The first bytes name the answer's user fragment, as a binding request does.
                socket.getOutputStream().write((ufrag + "\n").getBytes(StandardCharsets.UTF_8));
                ice = socket;
                for (RtpSender sender : senders) {
                    if (sender.track instanceof VideoTrack) {
                        VideoSource source = ((VideoTrack) sender.track).source;
                        sentAtConnect.put(sender.track.id, new long[]{source.frames, source.bytes});
                        source.transport = new java.io.DataOutputStream(socket.getOutputStream());
                    }
                }
                setIceState(IceConnectionState.CONNECTED);
                watch(socket);
                return;
            } catch (IOException | RuntimeException e) {
                // try the next candidate
            }
        }
        setIceState(IceConnectionState.FAILED);
    }

    /** The far end closing the ICE connection is a disconnect. */
    private void watch(Socket socket) {
        new Thread(() -> {
            try {
                InputStream in = socket.getInputStream();
                while (in.read() >= 0) {
                    // consent checks carry nothing the sender needs
                }
            } catch (IOException ignored) {
            }
            if (!closed && ice == socket) {
                signalling.execute(() -> setIceState(IceConnectionState.DISCONNECTED));
            }
        }, "ice-watch").start();
    }

    private void closeIce() {
        Socket socket = ice;
        ice = null;
        for (RtpSender sender : senders) {
            if (sender.track instanceof VideoTrack) {
                ((VideoTrack) sender.track).source.transport = null;
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void setIceState(IceConnectionState state) {
        if (iceState != state) {
            iceState = state;
            observer.onIceConnectionChange(state);
        }
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
