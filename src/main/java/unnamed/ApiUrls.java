/*
 * Builds the app's JSON requests, posts them to the backend and returns each reply as an
 * ApiResult. The static server address is read from the "oncon.server" system property when the
 * class loads and can be changed through setServer; every service address is derived from it. call
 * builds the envelope through a fresh BaseApiService, adds the fields as name, value pairs and
 * posts to the given address or to the account service. It drops the reply if cancel ran while the
 * request was out. The conference methods go through send to baseUrl, and some pass through
 * withDatas to keep only the reply's list. The account calls differ only in type, fields and
 * address, and in whether they return the result, the whole reply or its status.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.PersonalContactData;
import com.ralreno.oncon.data.PrivateConfigInfo;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.UserBaseInfoData;
import com.ralreno.oncon.data.WorkExperienceData;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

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
    /** The account and profile service, for the calls that name no address. */
    public static String accountUrl;

    static {
        // Runs once when the class loads, so the addresses are set before any call can use them;
        // without the property the local default is used.
        setServer(System.getProperty("oncon.server", "http://127.0.0.1:18080"));
    }

    /** Points every backend address at the given server, e.g. "http://127.0.0.1:18080". */
    public static void setServer(String address) {
        // Values that other classes computed from server at their own load, such as AppConfig's
        // help page addresses, keep the old server after a later setServer; only the fields
        // assigned here follow the change.
        server = address;
        baseUrl = server + "/conf";
        SERVER_URL = server + "/platform";
        VIDEO_LIVE_URL = server + "/videolive";
        videoConferenceUrl = server + "/videomeeting";
        // Also repoints the common service address kept in NetInterface.
        com.ralreno.oncon.api.core.im.network.NetInterface.common_https = server + "/common";
        payUrl = server + "/pay";
        accountUrl = server + "/account";
    }

    /**
     * Handed to each BaseApiService that call creates, which takes the app id from it.
     */
    protected final Context context;

    public ApiUrls(Context context) {
        this.context = context;
    }

    /** Bumped by cancel(); a call whose reply arrives after a cancel returns null. */
    private volatile int generation;

    /**
     * Does not stop requests already sent: each call in flight still posts and waits, and only its
     * result is thrown away when it returns.
     */
    public void cancel() {
        generation++;
    }

    /**
     * Posts one request of the given type to url (the account service when null), with the fields
     * given as name, value pairs; beans and lists go as JSON. Null when the call was cancelled.
     */
    public ApiResult call(String url, String type, Object... fields) {
        // Snapshot of the cancel count, compared again once the reply is in. For example, started
        // is 3 and cancel() runs while the POST waits, making it 4, so the result is dropped and
        // null returned.
        int started = generation;
        // A new service per call, so each request gets a fresh envelope with its own id.
        BaseApiService service = new BaseApiService(context);
        JSONObject request = service.buildRequest("1.0", type);
        try {
            // Fields are read in pairs, with the name at the even index and the value at the odd
            // one. An odd count makes fields[i + 1] throw on the last name; the catch below logs
            // it, and the pairs already put still go out.
            for (int i = 0; i < fields.length; i += 2) {
                Object value = fields[i + 1];
                // Values org.json takes as they are pass unchanged. Anything else, such as a bean,
                // List or Map, is turned into JSON text by Gson and parsed back, so it nests as a
                // JSONObject or JSONArray rather than a quoted string: an ArrayList of two beans
                // becomes a two-element JSONArray of objects.
                if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                        || value instanceof JSONObject || value instanceof org.json.JSONArray)) {
                    value = new JSONTokener(new Gson().toJson(value)).nextValue();
                }
                // In org.json, putting a null value removes the name, so null fields are left out
                // of the request rather than sent as null.
                request.put((String) fields[i], value);
            }
        } catch (Exception e) {
            // A failure while adding fields does not stop the request; it goes out with whatever
            // the envelope holds.
            Log.error(e);
        }
        // A null url means the account service. An unreachable server or an unreadable reply comes
        // back from sendRequest as status "-1", not as null.
        ApiResult result = service.sendRequest(url == null ? accountUrl : url, type, "1.0", request);
        return started == generation ? result : null;
    }

    /** Sends one request of the given type with the given fields to the conference backend. */
    private ApiResult send(String type, Object... fields) {
        // Each conference call passes its type alone or its type plus name, value pairs. That is
        // one argument or at least three, so it never matches the public send(baseURL, uri), which
        // Java would choose for exactly two Strings.
        return call(baseUrl, type, fields);
    }

    /** The same result with data replaced by the reply's "datas" array. */
    private static ApiResult withDatas(ApiResult result) {
        // Only a successful reply is reshaped; a failed one keeps the whole reply as its data.
        if (result.isSuccess()) {
            // optJSONArray gives null when "datas" is missing or is not an array, so a successful
            // result can still carry null data.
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
        // Same fields as reserveLive, plus reserveId naming the reservation to change.
        return send("videolive_reserve_modify", "reserveId", reserveId, "liveName", name, "liveAnchor", anchor,
                "startTime", startTime, "endTime", endTime, "liveIntro", intro, "liveSaved", saved,
                "groupId", groupId, "liveAnonymousWatch", anonymousWatch);
    }

    /** The account's groups (getArray: [{groupId, name, dataType}], dataType "live" for its own live circle). */
    public ApiResult fetchGroups() {
        return send("video_conf_group_list");
    }

    /** The whole reply of call, or null. */
    private JSONObject callJson(String url, String type, Object... fields) {
        // When the call was not cancelled, this is whatever sendRequest stored as data, which is
        // the parsed reply only when a reply was read and parsed.
        ApiResult result = call(url, type, fields);
        return result == null ? null : (JSONObject) result.getData();
    }

    /** The reply's status of call, or null. */
    private String callStatus(String url, String type, Object... fields) {
        ApiResult result = call(url, type, fields);
        // Null for a cancelled call or for one whose reply was never parsed into data; otherwise
        // the reply's "status", or "-1" when the reply has none.
        return result == null || result.getData() == null ? null : result.getStatus();
    }

    /** The text at url (HTTP GET), or null when it cannot be had. */
    public String getJson(String url) {
        HttpURLConnection conn = null;
        try {
            // A plain GET with no body and no envelope, unlike call.
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and twenty to read, the same limits sendRawRequest uses.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // getInputStream throws for an error response code, so such pages end in the catch and
            // give null.
            return BaseApiService.readText(conn);
        } catch (Exception e) {
            Log.error("ApiUrls", "get " + url + " failed: " + e);
            return null;
        } finally {
            // Runs after success and after failure alike, releasing the connection once the text
            // has been read.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // The account and profile calls of RequestController. Each is one request named after the call.

    public ApiResult fetch(String realUrl) { return call(realUrl, "fetch"); }
    public ApiResult lookup(String realUrl) { return call(realUrl, "lookup"); }
    /**
     * A null address sends the request to accountUrl, as in every method here that passes null.
     */
    public ApiResult tag(String contactId, String uri, String fileDir) { return call(null, "tag", "contactId", contactId, "uri", uri, "fileDir", fileDir); }
    public ApiResult remove(String uri, String contactId) { return call(null, "remove", "uri", uri, "contactId", contactId); }
    /**
     * call converts the Map through Gson into one nested JSON object under "params".
     */
    public ApiResult postParams(String realUrl, Map<String, String> params) { return call(realUrl, "postParams", "params", params); }
    public ApiResult getWithToken(String realUrl) { return call(realUrl, "getWithToken"); }
    /**
     * The mode goes as String.valueOf, its toString text or "null"; force goes as a JSON boolean.
     */
    public ApiResult syncWithMode(String realUrl, SyncMode mode, boolean force, String fileDir) { return call(realUrl, "syncWithMode", "mode", String.valueOf(mode), "force", force, "fileDir", fileDir); }
    /**
     * The contact list goes as a JSON array under "personalContacts", and the caller gets the
     * whole parsed reply or null.
     */
    public JSONObject syncPersonalContacts(String uri, String contactId, String args, String baseDir, String resource, ArrayList<PersonalContactData> contacts) { return callJson(null, "syncPersonalContacts", "uri", uri, "contactId", contactId, "args", args, "baseDir", baseDir, "resource", resource, "personalContacts", contacts); }
    public ApiResult saveRecord(String realUrl, String object, String number, String time) { return call(realUrl, "saveRecord", "object", object, "number", number, "time", time); }
    public JSONObject uploadAvatar(String realUrl, String createKind, String filename) { return callJson(realUrl, "uploadAvatar", "createKind", createKind, "avatar", filename); }
    public ApiResult logout() { return call(null, "logout"); }
    public ApiResult getCode(String baseURL) { return call(baseURL, "getCode"); }
    public ApiResult uploadTopContacts(ArrayList<TopContactData> topList, String baseURL) { return call(baseURL, "uploadTopContacts", "topContacts", topList); }
    public ApiResult getProfile() { return call(null, "getProfile"); }
    public ApiResult getSettings() { return call(null, "getSettings"); }
    /**
     * Public overload beside the private send: this one takes an address and sends the request
     * type "send".
     */
    public ApiResult send(String baseURL, String uri) { return call(baseURL, "send", "uri", uri); }
    public ApiResult getDefault() { return call(null, "getDefault"); }
    public ApiResult backup() { return call(null, "backup"); }
    public ApiResult getPhone(String phoneBookNo) { return call(null, "getPhone", "phoneBookNo", phoneBookNo); }
    /**
     * The type parameter goes under "visitType"; the request type itself is "verify".
     */
    public JSONObject verify(String realUrl, String type, String savePath, String usage) { return callJson(realUrl, "verify", "visitType", type, "savePath", savePath, "usage", usage); }
    public ApiResult addFullRecord(String realUrl, String object, String number, String direction, String duration, String status, String kind, String remoteName, String beginTime) { return call(realUrl, "addFullRecord", "object", object, "number", number, "direction", direction, "duration", duration, "callStatus", status, "kind", kind, "remoteName", remoteName, "beginTime", beginTime); }
    public ApiResult addRecord(String uri, String realUrl, String contactId, String number, String time, String baseDir) { return call(realUrl, "addRecord", "uri", uri, "contactId", contactId, "number", number, "time", time, "baseDir", baseDir); }
    public ApiResult follow(String realUrl) { return call(realUrl, "follow"); }
    public ApiResult saveContacts(String uri, String contactId, String args, String baseDir, String resource, String userId) { return call(null, "saveContacts", "uri", uri, "contactId", contactId, "args", args, "baseDir", baseDir, "resource", resource, "userId", userId); }
    public ApiResult upload(String uri, String contactId, String baseDir) { return call(null, "upload", "uri", uri, "contactId", contactId, "baseDir", baseDir); }
    public JSONObject syncContacts(String realUrl, String realName, String filedir, String sort, String uri, String baseDir) { return callJson(realUrl, "syncContacts", "realName", realName, "filedir", filedir, "sort", sort, "uri", uri, "baseDir", baseDir); }
    /**
     * Returns only the reply's status text, or null in the cases callStatus gives.
     */
    public String validate(String realUrl, String uri, String usage, String country) { return callStatus(realUrl, "validate", "uri", uri, "usage", usage, "country", country); }
    public ApiResult getInfo(String userId) { return call(null, "getInfo", "userId", userId); }
    public ApiResult getPrivacy(String uri) { return call(null, "getPrivacy", "uri", uri); }
    public ApiResult update(String realUrl, String filedir) { return call(realUrl, "update", "filedir", filedir); }
    public ApiResult modify(String uri, String dir, String imgData) { return call(null, "modify", "uri", uri, "dir", dir, "imgData", imgData); }
    public ApiResult changePassword(String realUrl, String dir) { return call(realUrl, "changePassword", "dir", dir); }
    public ApiResult savePrivateConfig(PrivateConfigInfo info) { return call(null, "savePrivateConfig", "privateConfig", info); }
    public ApiResult syncAll() { return call(null, "syncAll"); }
    public ApiResult bind(String realUrl, String realName) { return call(realUrl, "bind", "realName", realName); }
    public JSONObject syncData(String realUrl, String realName, String filedir) { return callJson(realUrl, "syncData", "realName", realName, "filedir", filedir); }
    public JSONObject queryStatus() { return callJson(null, "queryStatus"); }
    public JSONObject check(String realUrl, String imsi) { return callJson(realUrl, "check", "imsi", imsi); }
    public ApiResult notifyServer(String kind, String direction) { return call(null, "notifyServer", "kind", kind, "direction", direction); }
    public JSONObject refresh() { return callJson(null, "refresh"); }
    public ApiResult getAccount(String filedir1, String filedir2) { return call(null, "getAccount", "filedir1", filedir1, "filedir2", filedir2); }
    public ApiResult search(String uri, String baseURL) { return call(baseURL, "search", "uri", uri); }
    public ApiResult delete(String realUrl) { return call(realUrl, "delete"); }
    public ApiResult getDetail(String baseURL) { return call(baseURL, "getDetail"); }
    public ApiResult reset(String baseURL) { return call(baseURL, "reset"); }
    /**
     * Like validate, only the status comes back; the description is not returned.
     */
    public String signIn(String realUrl, String contactId, String authCode) { return callStatus(realUrl, "signIn", "contactId", contactId, "authCode", authCode); }
    public String signUp(String realUrl, String mobile, String userName, String password) { return callStatus(realUrl, "signUp", "mobile", mobile, "userName", userName, "password", password); }
    public ApiResult getUserInfo() { return call(null, "getUserInfo"); }
    public ApiResult saveWorkExperience(WorkExperienceData item) { return call(null, "saveWorkExperience", "workExperience", item); }
    public ApiResult saveEduExperience(EduExperienceData item) { return call(null, "saveEduExperience", "eduExperience", item); }
    public ApiResult updateEduExperience(EduExperienceData item) { return call(null, "updateEduExperience", "eduExperience", item); }
    public ApiResult getRelation(String realUrl, String sort) { return call(realUrl, "getRelation", "sort", sort); }
    public ApiResult updateWorkExperience(WorkExperienceData item) { return call(null, "updateWorkExperience", "workExperience", item); }
    /**
     * offset and depth go as JSON numbers; the string fields go as text, or are left out when
     * null.
     */
    public ApiResult getPaged(String uri, String baseURL, String queryText, String uuid, String orgMemo, String name, int offset, int depth) { return call(baseURL, "getPaged", "uri", uri, "queryText", queryText, "uuid", uuid, "orgMemo", orgMemo, "name", name, "offset", offset, "depth", depth); }
    public ApiResult saveBaseInfo(UserBaseInfoData item) { return call(null, "saveBaseInfo", "baseInfo", item); }
    public ApiResult getByRange(String uri, String baseURL, String callback, int offset, int limit) { return call(baseURL, "getByRange", "uri", uri, "callback", callback, "offset", offset, "limit", limit); }
    public ApiResult getWithType(String realUrl, int type) { return call(realUrl, "getWithType", "visitType", type); }
}
