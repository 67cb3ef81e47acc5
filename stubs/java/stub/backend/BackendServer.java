// Stand-in for the app's HTTP JSON backend: a small server on a loopback port (the JDK's HttpServer).
// Each area's handler keeps real in-memory state for the request types it serves.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiUrls;

public class BackendServer {

    /** Answers one request type; the reply needs at least "status" ("0" is a success). */
    public interface Handler {
        JSONObject handle(JSONObject request) throws Exception;
    }

    private static BackendServer running;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<JSONObject> requests = new ArrayList<>();
    public PlatformBackend platform;
    public MeetingBackend meeting;
    public AppCenterBackend appCenter;
    public ConfBackend conf;
    public AccountBackend account;
    public TranslateBackend translate;
    /** Texts served as they are on GET, by path (under /files/). */
    public final Map<String, String> files = new ConcurrentHashMap<>();
    public InConfBackend inConf;

    private BackendServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.createContext("/files/", this::serveFile);
        http.start();
        installAreas();
    }

    /** Each area's handler registers its request types here. */
    private void installAreas() {
        new LiveBackend(this);
        new PlatformBackend(this);
        new MeetingBackend(this);
        new PayBackend(this);
        new AppCenterBackend(this);
        new ConfBackend(this);
        new RtcBackend(this);
        new AccountBackend(this);
        new ShareInfoBackend(this);
        new InConfBackend(this);
        new TranslateBackend(this);
    }

    /** Starts a fresh server (port from the setting "oncon.port", else a free one) and points the app at it. */
    public static synchronized BackendServer start() throws Exception {
        if (running != null) {
            running.http.stop(0);
        }
        running = new BackendServer(Integer.getInteger("oncon.port", 0));
        String address = "http://127.0.0.1:" + running.http.getAddress().getPort();
        System.setProperty("oncon.server", address);
        ApiUrls.setServer(address);
        return running;
    }

    public static synchronized BackendServer get() {
        return running;
    }

    /** Serves a path of its own, for requests that carry no "type". */
    public void route(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    public void register(String type, Handler handler) {
        handlers.put(type, handler);
    }

    /** The handler registered for type, or null; an area may wrap another's handler. */
    public Handler handler(String type) {
        return handlers.get(type);
    }

    public synchronized List<JSONObject> requestsOfType(String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : requests) {
            if (type.equals(r.optString("type"))) {
                list.add(r);
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            synchronized (this) {
                requests.add(request);
            }
            Handler handler = handlers.get(request.optString("type"));
            reply = handler == null ? failure("1", "unknown type " + request.optString("type"))
                    : handler.handle(request);
        } catch (Exception e) {
            reply = failure("1", String.valueOf(e.getMessage()));
        }
        try {
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    /** A GET of a path under /files/: the text put there, else 404. */
    private void serveFile(HttpExchange exchange) {
        String text = files.get(exchange.getRequestURI().getPath());
        try {
            byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "0").put("desc", "");
    }

    public static JSONObject failure(String status, String desc) {
        try {
            return new JSONObject().put("status", status).put("desc", desc);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
