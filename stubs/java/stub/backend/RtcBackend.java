// Stand-in for the WebRTC media server's publish API (SRS style, POST /rtc/v1/publish/ with
// {api, streamurl, clientip, sdp}, reply {code, sdp}) on the backend's port. The answer is built
// from the offer, receives each offered m-line and names one TCP host candidate: a loopback port
// of this stand-in where the publisher's ICE connection, opened with the answer's user fragment,
// stays open while it publishes; the frames sent on it are counted per stream.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RtcBackend {
    /** Every publish request received, in order. */
    public final List<JSONObject> publishes = new ArrayList<>();
    /** Streams with an open ICE connection, by stream URL. */
    public final Map<String, Socket> publishing = new ConcurrentHashMap<>();
    /** Video frames received per stream URL. */
    public final Map<String, Long> frames = new ConcurrentHashMap<>();
    /** Answered streams whose ICE connection has not arrived yet, by the answer's user fragment. */
    private final Map<String, String> pending = new ConcurrentHashMap<>();
    private final ServerSocket ice;
    public static RtcBackend last;

    public RtcBackend(BackendServer server) {
        try {
            ice = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(this::acceptIce, "rtc-ice");
        accept.setDaemon(true);
        accept.start();
        server.route("/rtc/v1/publish/", this::publish);
        last = this;
    }

    /** Closes every ICE connection, as when the network drops. */
    public void dropAll() {
        for (Socket s : publishing.values()) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        publishing.clear();
    }

    private void publish(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                publishes.add(request);
            }
            String streamUrl = request.optString("streamurl");
            String offer = request.optString("sdp");
            String path = streamUrl.contains("://") ? URI.create(streamUrl).getPath() : null;
            if (path == null || path.split("/").length < 3) {
                reply.put("code", 404);
            } else if (publishing.containsKey(streamUrl)) {
                reply.put("code", 403);
            } else if (!offer.startsWith("v=0") || !offer.contains("\nm=")) {
                reply.put("code", 400);
            } else {
                String ufrag = UUID.randomUUID().toString().substring(0, 8);
                pending.put(ufrag, streamUrl);
                reply.put("code", 0).put("server", "stand-in").put("sdp", answer(offer, ufrag));
            }
        } catch (Exception e) {
            try {
                reply.put("code", 400);
            } catch (Exception ignored) {
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each offered m-line answered as receive-only with the same codec line. */
    private String answer(String offer, String ufrag) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=stand-in 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                sdp.append(line).append("\r\nc=IN IP4 127.0.0.1\r\n")
                        .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                        .append("a=setup:passive\r\na=recvonly\r\n")
                        .append("a=candidate:1 1 tcp 2130706431 127.0.0.1 ").append(ice.getLocalPort()).append(" typ host\r\n");
            } else if (line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")) {
                sdp.append(line).append("\r\n");
            }
        }
        return sdp.toString();
    }

    /** An ICE connection names its answer's user fragment first and holds that stream until it closes. */
    private void acceptIce() {
        while (!ice.isClosed()) {
            try {
                Socket socket = ice.accept();
                String stream = pending.remove(readLine(socket.getInputStream()));
                if (stream == null) {
                    socket.close();
                    continue;
                }
                publishing.put(stream, socket);
                Thread reader = new Thread(() -> {
                    // Each frame record holds the frame's size.
                    try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                        while (in.readInt() >= 0) {
                            frames.merge(stream, 1L, Long::sum);
                        }
                    } catch (IOException ignored) {
                    }
                    publishing.remove(stream, socket);
                }, "rtc-ice-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) {
            line.append((char) c);
        }
        return line.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
