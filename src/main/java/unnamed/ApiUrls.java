package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

/**
 * Backend addresses. The server comes from the setting "oncon.server" (a system property), which
 * defaults to this machine.
 */
public class ApiUrls {

    public static String server;
    public static String baseUrl;
    public static String SERVER_URL;
    public static String VIDEO_LIVE_URL;
    public static String videoConferenceUrl;
    public static String payUrl;

    static {
        setServer(System.getProperty("oncon.server", "http://127.0.0.1:18080"));
    }

    /** Points every backend address at the given server, e.g. "http://127.0.0.1:18080". */
    public static void setServer(String address) {
        server = address;
        baseUrl = server + "/conf";
        SERVER_URL = server + "/platform";
        VIDEO_LIVE_URL = server + "/videolive";
        videoConferenceUrl = server + "/videomeeting";
        com.ralreno.oncon.api.core.im.network.NetInterface.common_https = server + "/common";
        payUrl = server + "/pay";
    }

    protected final Context context;

    public ApiUrls(Context context) {
        this.context = context;
    }

    /** Sends one request of the given type with the given fields to the conference backend. */
    private ApiResult send(String type, Object... fields) {
        BaseApiService service = new BaseApiService(context);
        JSONObject request = service.buildRequest("1.0", type);
        try {
            for (int i = 0; i < fields.length; i += 2) {
                request.put((String) fields[i], fields[i + 1]);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return service.sendRequest(baseUrl, type, "1.0", request);
    }

    /** The same result with data replaced by the reply's "datas" array. */
    private static ApiResult withDatas(ApiResult result) {
        if (result.isSuccess()) {
            result.setData(((JSONObject) result.getData()).optJSONArray("datas"));
        }
        return result;
    }

    /** Tells the backend that a reservation was shared over a channel (e.g. "11" copy, "2" WeChat). */
    public ApiResult sendBizNotice(String channel, String bizUri) {
        return send("biz_notice_send", "channel", channel, "bizUri", bizUri);
    }

    /** The account's reservations of conferences and lives (data: JSONArray). */
    public ApiResult getReserveList(String startTime, String endTime) {
        return withDatas(send("video_conf_reserve_list", "startTime", startTime, "endTime", endTime));
    }

    /** The account's reserved conferences (data: JSONArray). */
    public ApiResult getConfList(String startTime, String endTime) {
        return withDatas(send("video_conf_reservation_list", "startTime", startTime, "endTime", endTime));
    }

    /** The account's own conference: confid and confPass. */
    public ApiResult getConfAccount() {
        return send("video_conf_account_get");
    }

    public ApiResult reserveLive(String name, String anchor, String startTime, String endTime, String intro,
                                 String saved, String groupId, String anonymousWatch) {
        return send("videolive_reserve", "liveName", name, "liveAnchor", anchor, "startTime", startTime,
                "endTime", endTime, "liveIntro", intro, "liveSaved", saved, "groupId", groupId,
                "liveAnonymousWatch", anonymousWatch);
    }

    public ApiResult modifyLive(String reserveId, String name, String anchor, String startTime, String endTime,
                                String intro, String saved, String groupId, String anonymousWatch) {
        return send("videolive_reserve_modify", "reserveId", reserveId, "liveName", name, "liveAnchor", anchor,
                "startTime", startTime, "endTime", endTime, "liveIntro", intro, "liveSaved", saved,
                "groupId", groupId, "liveAnonymousWatch", anonymousWatch);
    }

    /** The account's groups (getArray: [{groupId, name, dataType}], dataType "live" for its own live circle). */
    public ApiResult fetchGroups() {
        return send("video_conf_group_list");
    }
}
