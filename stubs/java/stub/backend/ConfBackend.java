// Stand-in for the conference part of the app's backend (the conference home's requests): each
// account's own conference, conferences by number and their settings, reservations of conferences and
// lives, the account's groups, share texts and notices, and which numbers have an account, kept in memory.
package stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfBackend {

    /** Conferences by conf id: confId, confPass, confSubject, meetingId, meetingHost and the settings addConference sets. */
    public final Map<String, JSONObject> conferences = new ConcurrentHashMap<>();
    /** Each account's own conference id, by account (the request's fromusername). */
    public final Map<String, String> accountConfs = new ConcurrentHashMap<>();
    /** Reservations in the order made, each with its owner under "owner". */
    public final List<JSONObject> reservations = new ArrayList<>();
    /** Share notices (channel, bizUri) in the order received. */
    public final List<JSONObject> notices = new ArrayList<>();
    /** Groups (circles) of each account: groupId, name, dataType ("live" for its own live circle). */
    public final Map<String, JSONArray> groups = new ConcurrentHashMap<>();

    private int nextId = 1;
    /** A conference's settings that the live-mode query answers; addConference sets them, an operator may change them. */
    public static final String[] LIVE_MODE_SETTINGS = {"memberJoinMode", "joinSpanModeTime", "webRTCNum", "liveUrl2", "enableWebrtcPushStream"};

    public ConfBackend(BackendServer server) {
        server.conf = this;
        server.register("video_conf_account_get", r -> {
            JSONObject conf = conferences.get(accountConf(r.getString("fromusername")));
            return BackendServer.ok().put("confid", conf.getString("confId")).put("confPass", conf.getString("confPass"));
        });
        server.register("video_confId_by_confPass", r -> {
            JSONObject conf = byPass(r.getString("confPass"));
            return conf == null ? BackendServer.failure("1", "No conference has this number")
                    : BackendServer.ok().put("confId", conf.getString("confId"));
        });
        server.register("video_conf_get_conf_pass", r -> {
            JSONObject conf = conferences.get(r.getString("conf_id"));
            return conf == null ? BackendServer.failure("1", "No such conference")
                    : BackendServer.ok().put("conf_pass", conf.getString("confPass"));
        });
        server.register("video_conf_get_conf_info", r -> {
            JSONObject conf = conferences.get(r.getString("conf_id"));
            return conf == null ? BackendServer.failure("1", "No such conference") : BackendServer.ok()
                    .put("meeting_id", conf.getString("meetingId")).put("conf_pass", conf.getString("confPass"))
                    .put("confSubject", conf.getString("confSubject")).put("meetingHost", conf.getString("meetingHost"))
                    .put("conf_status", "1").put("sipVideo", conf.getBoolean("sipVideo"));
        });
        // How members join this conference, from its own settings.
        server.register("video_conf_user_live_mode_query", r -> {
            JSONObject conf = conferences.get(r.getString("conf_id"));
            if (conf == null) {
                return BackendServer.failure("1", "No such conference");
            }
            JSONObject reply = BackendServer.ok();
            for (String key : LIVE_MODE_SETTINGS) {
                reply.put(key, conf.get(key));
            }
            return reply;
        });
        server.register("video_conf_reserve_list", r -> {
            JSONArray datas = new JSONArray();
            for (JSONObject reservation : reservationsOf(r.getString("fromusername"))) {
                JSONObject item = new JSONObject(reservation.toString());
                item.remove("owner");
                datas.put(item);
            }
            return BackendServer.ok().put("datas", datas);
        });
        server.register("video_conf_reservation_list", r -> {
            JSONArray datas = new JSONArray();
            for (JSONObject reservation : reservationsOf(r.getString("fromusername"))) {
                if ("1".equals(reservation.getString("reserveType"))) {
                    datas.put(new JSONObject().put("reservationid", reservation.get("reserveId"))
                            .put("confId", reservation.get("confId")).put("confName", reservation.get("name"))
                            .put("confPass", reservation.get("confPass")).put("startTime", reservation.get("startTime"))
                            .put("endTime", reservation.get("endTime")).put("optUser", reservation.get("owner"))
                            .put("repeatType", reservation.get("confRepeatType")));
                }
            }
            return BackendServer.ok().put("datas", datas);
        });
        server.register("videolive_reserve", r -> {
            JSONObject reservation = new JSONObject().put("reserveId", "r" + next()).put("reserveType", "2")
                    .put("liveReserveState", "0").put("liveId", "").put("confId", "").put("confPass", "")
                    .put("confRepeatType", "").put("owner", r.getString("fromusername"));
            String refused = fillLive(reservation, r);
            if (refused != null) {
                return BackendServer.failure("1", refused);
            }
            synchronized (reservations) {
                reservations.add(reservation);
            }
            return BackendServer.ok().put("reserveId", reservation.get("reserveId"));
        });
        server.register("videolive_reserve_modify", r -> {
            JSONObject reservation = find(r.getString("reserveId"), r.getString("fromusername"));
            if (reservation == null) {
                return BackendServer.failure("1", "No such reservation");
            }
            String refused = fillLive(reservation, r);
            return refused == null ? BackendServer.ok() : BackendServer.failure("1", refused);
        });
        server.register("video_conf_group_list", r -> BackendServer.ok().put("datas", groupsOf(r.getString("fromusername"))));
        server.register("video_conf_client_share_query", r -> {
            JSONObject conf = r.has("reservationid") ? find(r.getString("reservationid"), r.getString("fromusername"))
                    : conferences.get(r.getString("confId"));
            if (conf == null) {
                return BackendServer.failure("1", "Nothing to share");
            }
            String name = conf.has("name") ? conf.getString("name") : conf.getString("confSubject");
            return BackendServer.ok().put("shareText", "Join \"" + name + "\": conference number "
                    + conf.getString("confPass") + (conf.has("startTime") ? ", " + conf.getString("startTime") : ""));
        });
        // A reserved live's share: its text and the page it is watched on.
        server.register("videolive_share_query", r -> {
            JSONObject live = find(r.getString("reserveId"), r.getString("fromusername"));
            return live == null ? BackendServer.failure("1", "Nothing to share") : BackendServer.ok()
                    .put("shareText", "Watch \"" + live.getString("name") + "\": " + live.getString("startTime"))
                    .put("shareUrl", unnamed.ApiUrls.server + "/live/reserve/" + live.getString("reserveId"));
        });
        server.register("biz_notice_send", r -> {
            synchronized (notices) {
                notices.add(r);
            }
            return BackendServer.ok();
        });
        server.register("user_registered_query", r -> BackendServer.ok()
                .put("registered", accountConfs.containsKey(r.getString("mobile")) ? "1" : "0"));
    }

    private synchronized int next() {
        return nextId++;
    }

    /**
     * Creates a conference; its number is the id's digits padded to nine. Its settings: members join it
     * live ("1"), a muted member stays on the call (span 0), it pushes by RTMP and has no SIP video.
     */
    public synchronized JSONObject addConference(String subject, String host) throws Exception {
        int id = next();
        JSONObject conf = new JSONObject().put("confId", "c" + id).put("confPass", String.format("%09d", 800000000 + id))
                .put("confSubject", subject).put("meetingId", "m" + id).put("meetingHost", host)
                .put("memberJoinMode", "1").put("joinSpanModeTime", 0).put("webRTCNum", 0).put("liveUrl2", "")
                .put("enableWebrtcPushStream", false).put("sipVideo", false);
        conferences.put(conf.getString("confId"), conf);
        // When it was made, which the conference list shows.
        conf.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        return conf;
    }

    /** The account's own conference, made on its first request. */
    private synchronized String accountConf(String account) throws Exception {
        String confId = accountConfs.get(account);
        if (confId == null) {
            confId = addConference(account + "'s conference", account).getString("confId");
            accountConfs.put(account, confId);
        }
        return confId;
    }

    private JSONObject byPass(String confPass) throws Exception {
        for (JSONObject conf : conferences.values()) {
            if (conf.getString("confPass").equals(confPass)) {
                return conf;
            }
        }
        return null;
    }

    /** Reserves the account's own conference for the given span (a reservation of type "1"). */
    public JSONObject reserveConference(String account, String name, String startTime, String endTime) throws Exception {
        JSONObject conf = conferences.get(accountConf(account));
        JSONObject reservation = new JSONObject().put("reserveId", "r" + next()).put("reserveType", "1").put("name", name)
                .put("startTime", startTime).put("endTime", endTime).put("liveAnchor", "").put("liveIntro", "")
                .put("liveSaved", "").put("liveAnonymousWatch", "").put("liveReserveState", "").put("liveId", "")
                .put("groupId", "").put("confId", conf.get("confId")).put("confPass", conf.get("confPass"))
                .put("confRepeatType", "0").put("owner", account);
        synchronized (reservations) {
            reservations.add(reservation);
        }
        return reservation;
    }

    /** Copies a live's fields from the request; refuses a missing name or an end not after the start. */
    private static String fillLive(JSONObject reservation, JSONObject r) throws Exception {
        if (r.optString("liveName").trim().isEmpty()) {
            return "The live needs a title";
        }
        if (r.getString("endTime").compareTo(r.getString("startTime")) <= 0) {
            return "The live must end after it starts";
        }
        reservation.put("name", r.get("liveName")).put("liveAnchor", r.get("liveAnchor"))
                .put("startTime", r.get("startTime")).put("endTime", r.get("endTime")).put("liveIntro", r.get("liveIntro"))
                .put("liveSaved", r.get("liveSaved")).put("groupId", r.get("groupId"))
                .put("liveAnonymousWatch", r.get("liveAnonymousWatch"));
        return null;
    }

    private List<JSONObject> reservationsOf(String account) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        synchronized (reservations) {
            for (JSONObject reservation : reservations) {
                if (reservation.getString("owner").equals(account)) {
                    list.add(reservation);
                }
            }
        }
        return list;
    }

    private JSONObject find(String reserveId, String account) throws Exception {
        for (JSONObject reservation : reservationsOf(account)) {
            if (reservation.getString("reserveId").equals(reserveId)) {
                return reservation;
            }
        }
        return null;
    }

    /** The account's groups; its own live circle is made on the first request. */
    public synchronized JSONArray groupsOf(String account) throws Exception {
        JSONArray list = groups.get(account);
        if (list == null) {
            list = new JSONArray().put(new JSONObject().put("groupId", "live_" + account).put("name", account)
                    .put("dataType", "live"));
            groups.put(account, list);
        }
        return list;
    }
}
