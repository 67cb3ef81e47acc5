// Stand-in for the live broadcast part of the app's backend (the videolive_* requests): lives,
// their viewers, likes, comments, reports, rights and settings kept in memory; a conference's lives are
// those of its group. A live's start and end are announced to its group over IM (type 59).
package stub.backend;

import com.ralreno.oncon.api.SIXmppMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stub.im.ImConnection;
import unnamed.ApiUrls;

public class LiveBackend {

    /** A live as the server keeps it: its reply fields plus who viewed it. */
    static class Live {
        final JSONObject fields = new JSONObject();
        final List<String> viewers = new ArrayList<>();
        final List<JSONObject> comments = new ArrayList<>();
        final List<JSONObject> tipoffs = new ArrayList<>();
    }

    private final Map<String, Live> lives = new LinkedHashMap<>();
    private final Map<String, String> liveRights = new ConcurrentHashMap<>();
    private final Map<String, String> firstEnterHost = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** Bytes received per pushed stream path (the RTMP ingest). */
    public static final Map<String, Long> pushed = new ConcurrentHashMap<>();
    private static ServerSocket ingest;
    /** The ingest's open connection per stream path. */
    private static final Map<String, Socket> connections = new ConcurrentHashMap<>();

    public LiveBackend(BackendServer backend) {
        backend.register("videolive_start", this::start);
        backend.register("videolive_get", r -> reply(live(r).fields));
        backend.register("videolive_heartbeat", r -> {
            live(r).fields.put("heartbeatTime", now());
            return BackendServer.ok();
        });
        backend.register("videolive_end", r -> {
            Live live = live(r);
            live.fields.put("liveState", "0").put("endTime", now());
            if ("1".equals(live.fields.optString("save"))) {
                live.fields.put("recordUrl", ApiUrls.server + "/record/" + live.fields.getString("liveId") + ".mp4");
            }
            announce(live.fields, "2");
            return BackendServer.ok();
        });
        backend.register("videolive_delete", r -> {
            live(r).fields.put("liveState", "2");
            return BackendServer.ok();
        });
        backend.register("videolive_name_update", r -> {
            live(r).fields.put("liveName", r.getString("liveName"));
            return BackendServer.ok();
        });
        backend.register("videolive_commend", r -> {
            Live live = live(r);
            live.fields.put("commendNum", String.valueOf(live.fields.optInt("commendNum") + 1));
            return BackendServer.ok();
        });
        backend.register("videolive_view", r -> {
            Live live = live(r);
            if (!live.viewers.contains(r.getString("viewer"))) {
                live.viewers.add(r.getString("viewer"));
            }
            live.fields.put("viewNum", String.valueOf(live.viewers.size()));
            return BackendServer.ok();
        });
        backend.register("videolive_comment", r -> {
            Live live = live(r);
            live.comments.add(r);
            live.fields.put("commentNum", String.valueOf(live.comments.size()));
            return BackendServer.ok();
        });
        backend.register("videolive_tipoff", r -> {
            live(r).tipoffs.add(r);
            return BackendServer.ok();
        });
        backend.register("videolive_playshare_right_set", r -> {
            live(r).fields.put("shareRight", r.getString("playShareRight"));
            return BackendServer.ok();
        });
        backend.register("videolive_viewer_list", r -> {
            JSONArray datas = new JSONArray();
            for (String viewer : live(r).viewers) {
                datas.put(new JSONObject().put("viewer", viewer));
            }
            return BackendServer.ok().put("datas", datas);
        });
        // The server does not know the group's members, so nobody is listed as not having viewed.
        backend.register("videolive_noviewer_list", r -> BackendServer.ok().put("datas", new JSONArray()));
        backend.register("videolive_right_get", r -> BackendServer.ok()
                .put("liveRight", liveRights.getOrDefault(r.getString("groupId"), "1")));
        backend.register("videolive_right_set", r -> {
            liveRights.put(r.getString("groupId"), r.getString("liveRight"));
            return BackendServer.ok();
        });
        backend.register("video_conf_firstenterhost_set", r -> {
            firstEnterHost.put(r.getString("groupId"), r.getString("optType"));
            return BackendServer.ok();
        });
        backend.register("video_conf_firstenterhost_query", r -> BackendServer.ok()
                .put("optType", firstEnterHost.getOrDefault(r.getString("groupId"), "0")));
        backend.register("videolive_mycreate", r -> list(r, true));
        backend.register("videolive_mylist", r -> list(r, false));
        // A conference's lives, those of its group (whose id is the conference's): on air, and ended.
        backend.register("video_conf_get_live_list", r -> {
            JSONArray onAir = new JSONArray();
            JSONArray ended = new JSONArray();
            synchronized (lives) {
                for (Live live : lives.values()) {
                    JSONObject f = live.fields;
                    if (f.optString("groupId").equals(r.getString("conf_id")) && !"2".equals(f.optString("liveState"))) {
                        boolean on = "1".equals(f.optString("liveState"));
                        (on ? onAir : ended).put(new JSONObject().put("liveId", f.get("liveId")).put("liveName", f.get("liveName"))
                                .put("liveUrl", on ? f.getString("playUrl") : f.optString("recordUrl")));
                    }
                }
            }
            return BackendServer.ok().put("data", new JSONObject().put("live_list", onAir).put("unlive_list", ended));
        });
        backend.register("videolive_doing", r -> {
            JSONObject reply = BackendServer.ok();
            synchronized (lives) {
                for (Live live : lives.values()) {
                    if (live.fields.optString("groupId").equals(r.optString("groupId"))
                            && "1".equals(live.fields.optString("liveState"))) {
                        reply.put("data", new JSONObject(live.fields.toString()));
                    }
                }
            }
            return reply;
        });
    }

    private JSONObject start(JSONObject r) throws Exception {
        String groupId = r.getString("groupId");
        if (!"1".equals(liveRights.getOrDefault(groupId, "1"))) {
            return BackendServer.failure("1", "no live right in group " + groupId);
        }
        String liveId = "live" + nextId.getAndIncrement();
        Live live = new Live();
        live.fields.put("liveId", liveId)
                .put("liveName", r.optString("liveName", "Live " + liveId))
                .put("liveCreator", r.getString("liveCreator"))
                .put("mobile", r.optString("fromusername"))
                .put("groupId", groupId)
                .put("save", r.optString("save", "1"))
                .put("shareRight", r.optString("shareRight", "1"))
                .put("anonymousWatch", r.optString("anonymousWatch", "0"))
                .put("commentEnabled", "1")
                .put("liveState", "1")
                .put("startTime", now())
                .put("commendNum", "0")
                .put("viewNum", "0")
                .put("commentNum", "0")
                .put("pushUrl", "rtmp://127.0.0.1:" + ingestPort() + "/live/" + liveId)
                .put("playUrl", "rtmp://127.0.0.1/live/" + liveId)
                .put("webUrl", ApiUrls.server + "/live/" + liveId);
        // Viewers outside the group (anonymous watch) cannot post to the group: their comments go to a room here.
        if ("1".equals(live.fields.getString("anonymousWatch"))) {
            live.fields.put("commentRoomId", "room-" + liveId);
        }
        synchronized (lives) {
            lives.put(liveId, live);
        }
        announce(live.fields, "1");
        return reply(live.fields);
    }

    /** The live's start ("1") or end ("2") notice to its group, from the host. */
    private static void announce(JSONObject fields, String subType) throws Exception {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = UUID.randomUUID().toString();
        msg.from = fields.getString("mobile");
        msg.to = fields.getString("groupId");
        msg.time = System.currentTimeMillis();
        msg.contentType = SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END;
        msg.textContent = "m1_extend_msg@@@vendor-app@@@v1.0|||type=59|||subType=" + subType
                + "|||liveId=" + fields.getString("liveId") + "|||liveState=" + fields.getString("liveState");
        ImConnection.get().deliver(msg);
    }

    /** The creator's own lives (mycreate) or the ones the user created or viewed (mylist). */
    private JSONObject list(JSONObject r, boolean createdOnly) throws Exception {
        String user = r.optString("onconUUID");
        JSONArray datas = new JSONArray();
        synchronized (lives) {
            for (Live live : lives.values()) {
                JSONObject f = live.fields;
                boolean mine = user.equals(f.optString("liveCreator"));
                if (!(mine || !createdOnly && live.viewers.contains(user))) {
                    continue;
                }
                if (r.has("groupId") && !r.getString("groupId").equals(f.optString("groupId"))
                        || r.has("liveState") && !r.getString("liveState").equals(f.optString("liveState"))
                        || r.has("startTime") && f.optString("startTime").compareTo(r.getString("startTime")) < 0
                        || r.has("endTime") && f.optString("startTime").compareTo(r.getString("endTime")) > 0) {
                    continue;
                }
                datas.put(new JSONObject(f.toString()));
            }
        }
        return BackendServer.ok().put("datas", datas);
    }

    /**
     * The media server's ingest, started once on a free loopback port: each connection names its
     * stream path, then sends length-prefixed frames, which are counted per path.
     */
    static synchronized int ingestPort() throws Exception {
        if (ingest == null) {
            ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = ingest.accept();
                        Thread reader = new Thread(() -> receive(socket), "live-ingest");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (Exception e) {
                        return;
                    }
                }
            }, "live-ingest-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return ingest.getLocalPort();
    }

    /** Drops the ingest's connection of a stream path, as a media server that goes away does. */
    public static void dropStream(String path) throws Exception {
        Socket socket = connections.remove(path);
        if (socket != null) {
            socket.close();
        }
    }

    private static void receive(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream())) {
            String path = in.readUTF();
            pushed.put(path, 0L);
            connections.put(path, s);
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                pushed.merge(path, (long) frame.length, Long::sum);
            }
        } catch (Exception ended) {
            // the publisher closed the stream
        }
    }

    private Live live(JSONObject r) throws Exception {
        synchronized (lives) {
            Live live = lives.get(r.getString("liveId"));
            if (live == null) {
                throw new IllegalArgumentException("no live " + r.getString("liveId"));
            }
            return live;
        }
    }

    private static JSONObject reply(JSONObject fields) throws Exception {
        JSONObject reply = new JSONObject(fields.toString());
        return reply.put("status", "0").put("desc", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
