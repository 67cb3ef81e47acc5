// Stand-in for the in-conference part of the app's backend: who is in each conference with mic,
// camera and share, the host, mute-all and lock, kept in memory and answered from that state.
// It adds this state to the conference home's replies (ConfBackend) for the same conference, and hands
// out push addresses on LiveBackend's RTMP ingest, or on RtcBackend's publish API for a WebRTC conference.
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiUrls;

public class InConfBackend {

    /** One conference's state while it runs. */
    public static class Room {
        public String confId;
        public String host = "";
        public String shareMobile = "";
        public String shareRight = "1";
        public String muteMode = "0";
        public String joinMode = "1";
        public String mainScreen = "";
        /** "1" while the conference is broadcast live. */
        public String liveState = "0";
        public String status = "1";
        /** Members by mobile: mobile, name, state ("1" in, "0" out, "3" invited), micStatus, cameraStatus, shareStatus, rtmpUrl, webrtcUrl, applyId. */
        public final Map<String, JSONObject> members = new LinkedHashMap<>();

        public JSONObject member(String mobile) {
            return members.get(mobile);
        }
    }

    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    public static final int FIRST_PAGE = 12;

    public InConfBackend(BackendServer server) {
        server.inConf = this;
        BackendServer.Handler info = server.handler("video_conf_get_conf_info");
        server.register("video_conf_get_conf_info", r -> {
            JSONObject reply = info == null ? BackendServer.ok() : info.handle(r);
            if (!"0".equals(reply.optString("status"))) {
                return reply;
            }
            Room room = room(r.getString("conf_id"), reply.optString("meetingHost"));
            // The first status query of an account is its entry into the conference.
            if (room.member(r.getString("fromusername")) == null) {
                join(room.confId, r.getString("fromusername"), "");
            }
            return describe(room, reply);
        });
        // One page of the members (pageNum from 1, pageSize) and the members online in all.
        server.register("video_conf_member_list", r -> {
            Room room = rooms.get(r.getString("confId"));
            if (room == null) {
                return BackendServer.failure("1", "no such conference");
            }
            return page(new ArrayList<>(room.members.values()), present(room).size(), r);
        });
        // One page of the members not in the conference now (invited, or left), and their number.
        server.register("video_conf_member_nojoin_list", r -> {
            Room room = rooms.get(r.getString("confId"));
            if (room == null) {
                return BackendServer.failure("1", "no such conference");
            }
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : room.members.values()) {
                if (!"1".equals(m.getString("state"))) {
                    out.add(m);
                }
            }
            return page(out, out.size(), r);
        });
        // Calls the members (tousername, comma separated) into the conference: each is invited.
        server.register("video_conf_invite_notify", r -> {
            Room room = rooms.get(r.getString("conf_id"));
            if (room == null) {
                return BackendServer.failure("1", "No such conference");
            }
            for (String mobile : r.getString("tousername").split(",")) {
                JSONObject m = room.member(mobile);
                if (m == null) {
                    room.members.put(mobile, m = newMember(mobile, ""));
                }
                if (!"1".equals(m.getString("state"))) {
                    m.put("state", "3");
                }
            }
            return BackendServer.ok();
        });
        BackendServer.Handler liveMode = server.handler("video_conf_user_live_mode_query");
        server.register("video_conf_user_live_mode_query", r -> {
            // A query by reservation is answered for a reservation of that conference only.
            if (r.has("reservationid") && !reserved(server.conf, r.getString("reservationid"), r.getString("conf_id"))) {
                return BackendServer.failure("1", "No such reservation of this conference");
            }
            JSONObject reply = liveMode == null ? BackendServer.ok() : liveMode.handle(r);
            if ("0".equals(reply.optString("status")) && !reply.has("live_mode")) {
                // The member's camera and share go to the same stream: by WebRTC when the conference pushes so.
                String url = reply.optBoolean("enableWebrtcPushStream") ? rtcUrl(r.getString("conf_id"), r.optString("opt_user_id"))
                        : pushUrl(r.getString("conf_id"), r.optString("opt_user_id"));
                reply.put("live_mode", new JSONObject().put("live_url", url)).put("streamUrl", url);
            }
            return reply;
        });
        server.register("video_conf_client_mic_camera_opt", r -> {
            Room room = rooms.get(r.getString("confId"));
            JSONObject target = room == null ? null : room.member(r.getString("userId"));
            if (target == null) {
                return BackendServer.failure("1", "Not in the conference");
            }
            boolean self = r.getString("userId").equals(r.getString("optUserId"));
            if (!self && !room.host.equals(r.getString("optUserId"))) {
                return BackendServer.failure("1", "Only the host can do this");
            }
            if (r.has("optMic")) {
                // Under forced mute a member cannot unmute itself.
                if (self && "1".equals(r.getString("optMic")) && "2".equals(room.muteMode) && !room.host.equals(target.getString("mobile"))) {
                    return BackendServer.failure("2", "Muted by the host");
                }
                target.put("micStatus", r.getString("optMic"));
            }
            if (r.has("optCamera")) {
                setStreams(room, target, "1".equals(r.getString("optCamera")), "cameraStatus");
            }
            return BackendServer.ok();
        });
        server.register("video_conf_mode_change", r -> {
            Room room = rooms.get(r.getString("confId"));
            if (room == null) {
                return BackendServer.failure("1", "No such conference");
            }
            String user = r.getString("userId");
            if ("2".equals(r.getString("confMode"))) {
                if ("2".equals(room.shareRight) && !room.host.equals(user)) {
                    return BackendServer.failure("1", "Only the host can share");
                }
                if (!room.shareMobile.isEmpty() && !room.shareMobile.equals(user)) {
                    return BackendServer.failure("3", "Someone else is sharing");
                }
                endShare(room);
                room.shareMobile = user;
                setStreams(room, room.member(user), true, "shareStatus");
            } else {
                if (!user.equals(room.shareMobile)) {
                    return BackendServer.failure("2", "Not sharing");
                }
                endShare(room);
            }
            return BackendServer.ok();
        });
        server.register("video_conf_member_exit", r -> {
            Room room = rooms.get(r.getString("confId"));
            if (room == null || room.member(r.getString("userId")) == null) {
                return BackendServer.failure("1", "Not in the conference");
            }
            leave(room.confId, r.getString("userId"));
            return BackendServer.ok();
        });
        // The host may end the conference, and so may the only member still in it.
        server.register("video_conf_destroy", r -> {
            Room room = rooms.get(r.getString("confId"));
            String user = r.getString("userId");
            if (room == null || !(room.host.equals(user) || present(room).equals(List.of(user)))) {
                return BackendServer.failure("1", "Only the host can end the conference");
            }
            for (String mobile : room.members.keySet()) {
                leave(room.confId, mobile);
            }
            room.status = "0";
            return BackendServer.ok();
        });
        server.register("video_conf_opt", r -> {
            Room room = rooms.get(r.getString("confId"));
            if (room == null || !room.host.equals(r.getString("userId"))) {
                return BackendServer.failure("1", "Only the host can do this");
            }
            String op = r.getString("optType");
            if ("confirmMuteAll".equals(op) || "confirmMuteAllForce".equals(op)) {
                room.muteMode = "confirmMuteAll".equals(op) ? "1" : "2";
                for (JSONObject m : room.members.values()) {
                    if (!room.host.equals(m.getString("mobile"))) {
                        m.put("micStatus", "0");
                    }
                }
            } else if ("cancelMute".equals(op)) {
                room.muteMode = "0";
            } else if ("openJoinMember".equals(op)) {
                room.joinMode = "1";
            } else if ("closeJoinMember".equals(op)) {
                room.joinMode = "0";
            } else {
                return BackendServer.failure("1", "Unknown operation " + op);
            }
            return BackendServer.ok();
        });
        server.register("video_conf_member_role_op", r -> {
            Room room = rooms.get(r.getString("conf_id"));
            if (room == null || !room.host.equals(r.getString("opt_user_id"))) {
                return BackendServer.failure("1", "Only the host can do this");
            }
            JSONObject user = r.getJSONObject("userlist");
            if ("1".equals(user.getString("user_role"))) {
                room.host = user.getString("user_id");
            } else if (room.host.equals(user.getString("user_id"))) {
                room.host = "";
            }
            return BackendServer.ok();
        });
        server.register("video_conf_main_screenno_opt", r -> {
            Room room = rooms.get(r.getString("confId"));
            if (room == null) {
                return BackendServer.failure("1", "No such conference");
            }
            room.mainScreen = r.getString("userId");
            return BackendServer.ok();
        });
        server.register("video_conf_member_manage", r -> {
            Room room = rooms.get(r.getString("conf_id"));
            if (room == null) {
                return BackendServer.failure("1", "No such conference");
            }
            for (String mobile : r.getString("tousername").split(",")) {
                if ("delete".equals(r.getString("opt_type"))) {
                    room.members.remove(mobile);
                } else if (room.member(mobile) == null) {
                    JSONObject m = newMember(mobile, "");
                    m.put("state", "3");
                    room.members.put(mobile, m);
                }
            }
            return BackendServer.ok();
        });
        // The conferences an account hosts or has been in, each with its host and members.
        server.register("m1_video_conf_query", r -> {
            JSONArray conflist = new JSONArray();
            for (JSONObject conf : server.conf.conferences.values()) {
                Room room = rooms.get(conf.getString("confId"));
                Set<String> mobiles = new LinkedHashSet<>();
                mobiles.add(conf.getString("meetingHost"));
                if (room != null) {
                    mobiles.addAll(room.members.keySet());
                }
                if (mobiles.contains(r.getString("mobile"))) {
                    JSONArray memlist = new JSONArray();
                    for (String mobile : mobiles) {
                        memlist.put(new JSONObject().put("mobile", mobile));
                    }
                    conflist.put(new JSONObject().put("confno", conf.getString("confId"))
                            .put("createTime", conf.optString("createTime")).put("memlist", memlist));
                }
            }
            return BackendServer.ok().put("conflist", conflist);
        });
        // How a member takes part (accessMode), kept on its entry in the member lists.
        server.register("video_conf_member_accessmode_change", r -> {
            Room room = rooms.get(r.getString("confId"));
            JSONObject m = room == null ? null : room.member(r.getString("mobile"));
            if (m == null) {
                return BackendServer.failure("1", "Not in the conference");
            }
            m.put("accessMode", r.getString("accessMode"));
            return BackendServer.ok();
        });
        // The host renames anyone, a member itself.
        server.register("video_conf_member_name_set", r -> {
            Room room = rooms.get(r.getString("confId"));
            JSONObject m = room == null ? null : room.member(r.getString("mobile"));
            String by = r.getString("optUserId");
            if (m == null || !room.host.equals(by) && !by.equals(m.getString("mobile"))) {
                return BackendServer.failure("1", "Only the host can do this");
            }
            m.put("name", r.getString("memberName"));
            return BackendServer.ok();
        });
        // The host's operation on one member (opt_list): "kick" puts it out of the conference.
        server.register("video_conf_member_op", r -> {
            Room room = rooms.get(r.getString("conf_id"));
            JSONObject op = r.getJSONObject("opt_list");
            if (room == null || !room.host.equals(r.getString("opt_user_id")) || room.member(op.getString("userid")) == null) {
                return BackendServer.failure("1", "Only the host can do this");
            }
            if (!"kick".equals(op.getString("opt_type"))) {
                return BackendServer.failure("1", "Unknown operation " + op.getString("opt_type"));
            }
            leave(room.confId, op.getString("userid"));
            return BackendServer.ok();
        });
        server.register("video_conf_client_mic_apply", r -> {
            Room room = rooms.get(r.getString("confId"));
            JSONObject m = room == null ? null : room.member(r.getString("userId"));
            if (m == null) {
                return BackendServer.failure("1", "Not in the conference");
            }
            // "2" raises the hand, "3" lowers it.
            m.put("applyId", "2".equals(r.optString("optMic")) ? "apply_" + r.getString("userId") : "");
            return BackendServer.ok();
        });
        server.register("video_conf_client_mic_apply_handle", r -> {
            Room room = rooms.get(r.getString("confId"));
            JSONObject m = room == null ? null : room.member(r.getString("userId"));
            if (m == null || !room.host.equals(r.getString("optUserId"))) {
                return BackendServer.failure("1", "Only the host can do this");
            }
            m.put("applyId", "");
            if ("1".equals(r.getString("optType"))) {
                m.put("micStatus", "1");
            }
            return BackendServer.ok();
        });
    }

    private static JSONObject page(List<JSONObject> all, int total, JSONObject r) throws Exception {
        int size = r.getInt("pageSize");
        int from = Math.min((r.getInt("pageNum") - 1) * size, all.size());
        JSONObject data = new JSONObject().put("total", total).put("members", new JSONArray(all.subList(from, Math.min(from + size, all.size()))));
        return BackendServer.ok().put("data", data);
    }

    private static boolean reserved(ConfBackend conf, String reserveId, String confId) throws Exception {
        synchronized (conf.reservations) {
            for (JSONObject reservation : conf.reservations) {
                if (reservation.getString("reserveId").equals(reserveId)) {
                    return reservation.getString("confId").equals(confId);
                }
            }
        }
        return false;
    }

    /** The conference's room, made on its first query with the conference's host. */
    public synchronized Room room(String confId, String host) {
        Room room = rooms.get(confId);
        if (room == null) {
            room = new Room();
            room.confId = confId;
            rooms.put(confId, room);
        }
        // The host is the conference's until the conference home's info names it.
        if (room.host.isEmpty() && host != null) {
            room.host = host;
        }
        return room;
    }

    /** mobile enters the conference (as from its own device), mic on and camera off. */
    public synchronized void join(String confId, String mobile, String name) throws Exception {
        Room room = room(confId, "");
        JSONObject m = room.member(mobile);
        if (m == null) {
            m = newMember(mobile, name);
            room.members.put(mobile, m);
        }
        m.put("state", "1").put("micStatus", "2".equals(room.muteMode) ? "0" : "1");
    }

    /** The mobiles of the members in the conference now. */
    private static List<String> present(Room room) throws Exception {
        List<String> in = new ArrayList<>();
        for (JSONObject m : room.members.values()) {
            if ("1".equals(m.getString("state"))) {
                in.add(m.getString("mobile"));
            }
        }
        return in;
    }

    /** mobile leaves the conference. */
    public synchronized void leave(String confId, String mobile) throws Exception {
        Room room = rooms.get(confId);
        JSONObject m = room == null ? null : room.member(mobile);
        if (m == null) {
            return;
        }
        if (mobile.equals(room.shareMobile)) {
            endShare(room);
        }
        m.put("state", "0").put("micStatus", "0");
        setStreams(room, m, false, "cameraStatus");
    }

    /** Where a visitor hears the conference. */
    public static String voiceUrl(String confId) {
        return "rtmp://127.0.0.1/conf/" + confId + "_voice";
    }

    /** The member's stream on the media server's RTMP ingest (LiveBackend's), which counts what arrives. */
    public static String pushUrl(String confId, String mobile) throws Exception {
        return "rtmp://127.0.0.1:" + LiveBackend.ingestPort() + "/conf/" + confId + "_" + mobile;
    }

    /** The member's stream on the WebRTC publish API (RtcBackend, on the backend's port). */
    public static String rtcUrl(String confId, String mobile) {
        return ApiUrls.server.replace("http", "webrtc") + "/conf/" + confId + "_" + mobile;
    }

    private static JSONObject newMember(String mobile, String name) throws Exception {
        return new JSONObject().put("mobile", mobile).put("name", name).put("state", "0").put("micStatus", "0")
                .put("cameraStatus", "0").put("shareStatus", "0").put("rtmpUrl", "").put("webrtcUrl", "").put("applyId", "");
    }

    /** Turns a member's camera or share on or off; a member with either on can be played. */
    private static void setStreams(Room room, JSONObject m, boolean on, String key) throws Exception {
        m.put(key, on ? "1" : "0");
        boolean playing = "1".equals(m.optString("cameraStatus")) || "1".equals(m.optString("shareStatus"));
        String mobile = m.getString("mobile");
        m.put("rtmpUrl", playing ? pushUrl(room.confId, mobile) : "");
        m.put("webrtcUrl", playing ? rtcUrl(room.confId, mobile) : "");
    }

    private static void endShare(Room room) throws Exception {
        JSONObject sharer = room.member(room.shareMobile);
        room.shareMobile = "";
        if (sharer != null) {
            setStreams(room, sharer, false, "shareStatus");
        }
    }

    private static JSONObject describe(Room room, JSONObject reply) throws Exception {
        JSONArray memList = new JSONArray();
        for (JSONObject m : room.members.values()) {
            // The status lists the first page of members; the rest are asked by page.
            if (memList.length() < FIRST_PAGE) {
                memList.put(m);
            }
        }
        int online = present(room).size();
        return reply.put("meetingHost", room.host).put("shareMobile", room.shareMobile).put("shareScreenRight", room.shareRight)
                .put("muteMode", room.muteMode).put("joinMode", room.joinMode).put("mainScreen", room.mainScreen)
                .put("meetingLiveState", room.liveState)
                .put("conf_status", room.status).put("conf_mode", room.shareMobile.isEmpty() ? "1" : "2")
                .put("onlineCount", String.valueOf(online)).put("offlineCount", String.valueOf(room.members.size() - online))
                .put("meetingVoiceUrl", voiceUrl(room.confId)).put("memList", memList);
    }
}
