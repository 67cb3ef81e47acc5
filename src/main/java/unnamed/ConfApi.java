/*
 * Wraps the client's video-conference HTTP calls: each public method builds a JSON request, sends
 * it with sendRequest, and returns the resulting ApiResult. Requests start from one of three
 * builders: buildRequest, buildClientRequest, or the inherited buildBaseRequest. Each carries a
 * fresh id from nextRequestId along with the app and account fields. Several query methods go
 * further and parse the reply into caller-owned ConfInfo, PageParam or CallInfo objects. Others
 * swap the reply's data for a single String, a List or a fresh ConfInfo. Every method catches any
 * exception, logs it and still returns an ApiResult, so callers get an object back instead of an
 * exception.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request ids, app id and sendRequest come from BaseApiService. Every endpoint here except
 * queryConfList posts to ApiUrls.baseUrl.
 */
public class ConfApi extends BaseApiService {

    public static final String DEFAULT_VERSION = "1.0";

    public ConfApi(Context context) {
        super(context);
    }

    /**
     * Mutates the given conf in place from the reply's data object. Only conf.confId is read as
     * input. If sendRequest fails or the data is null, conf is left as it was and the returned
     * ApiResult carries the outcome.
     */
    public ApiResult getConfInfo(ConfInfo conf) {
        ApiResult ret = new ApiResult();

        try {
            // Each method pins its own protocol version and passes the same string to both the
            // builder and sendRequest, so the "version" field and the send call agree.
            String version = "2.0";
            JSONObject request = buildRequest(version, "video_conf_get_conf_info");
            request.put("conf_id", conf.confId);
            ret = sendRequest(ApiUrls.baseUrl, "video_conf_get_conf_info", version, request);
            JSONObject info = (JSONObject) ret.getData();
            // Parsing happens regardless of ret.isSuccess(); only a null data object skips it.
            if (info != null) {
                conf.meetingId = info.has("meeting_id") ? info.getString("meeting_id") : "";
                conf.serialNum = info.has("serialize_num") ? info.getString("serialize_num") : "";
                conf.confStatus = info.has("conf_status") ? info.getString("conf_status") : "";

                // A missing conf_mode counts as "1", but any other value is ignored and the
                // previous conf.confMode is kept. For example, "3" leaves it unchanged, while an
                // absent key sets "1".
                String confMode = info.has("conf_mode") ? info.getString("conf_mode") : "1";
                if ("1".equals(confMode) || "2".equals(confMode))
                    conf.confMode = confMode;

                conf.confPass = info.has("conf_pass") ? info.getString("conf_pass") : "";
                // Absent keys fall back to per-field defaults: "0" for muteMode, "1" for joinMode,
                // shareScreenRight and firstEnterHost, and "" for the rest. A key sent as JSON
                // null is not caught by has() and is read through getString.
                conf.muteMode = info.has("muteMode") ? info.getString("muteMode") : "0";
                conf.joinMode = info.has("joinMode") ? info.getString("joinMode") : "1";
                conf.meetingHost = info.has("meetingHost") ? info.getString("meetingHost") : "";
                conf.meetingHostFirst = info.has("meetingHostFirst") ? info.getString("meetingHostFirst") : "";
                conf.shareScreenRight = info.has("shareScreenRight") ? info.getString("shareScreenRight") : "1";
                conf.firstEnterHost = info.has("firstEnterHost") ? info.getString("firstEnterHost") : "1";
                conf.recordableList = info.has("recordableList") ? info.getString("recordableList") : "";
                conf.recordRight = info.has("recordRight") ? info.getString("recordRight") : "";
                conf.recordState = info.has("recordState") ? info.getString("recordState") : "";
                conf.recorder = info.has("recorder") ? info.getString("recorder") : "";
                conf.confSubject = info.has("confSubject") ? info.getString("confSubject") : "";
                // shareMobile and mainScreen also treat JSON null as absent and go through setters
                // rather than direct field writes.
                conf.setShareMobile(info.has("shareMobile") && !info.isNull("shareMobile") ? info.getString("shareMobile") : "");
                conf.setMainScreen(info.has("mainScreen") && !info.isNull("mainScreen") ? info.getString("mainScreen") : "");

                // A count that is missing, JSON null, empty or not all digits becomes 0.
                if (info.has("onlineCount") && !info.isNull("onlineCount") && !info.getString("onlineCount").isEmpty() && TextUtils.isDigitsOnly(info.getString("onlineCount"))) {
                    conf.onlineCount = Integer.parseInt(info.getString("onlineCount"));
                } else {
                    conf.onlineCount = 0;
                }

                // Same guard as onlineCount. A digit string too large for an int still throws from
                // parseInt; the outer catch logs it, and every field after this point keeps its
                // old value.
                if (info.has("offlineCount") && !info.isNull("offlineCount") && !info.getString("offlineCount").isEmpty() && TextUtils.isDigitsOnly(info.getString("offlineCount"))) {
                    conf.offlineCount = Integer.parseInt(info.getString("offlineCount"));
                } else {
                    conf.offlineCount = 0;
                }

                conf.meetingVoiceUrl = info.has("meetingVoiceUrl") ? info.getString("meetingVoiceUrl") : "";
                conf.meetingVoiceUrl2 = info.has("meetingVoiceUrl2") ? info.getString("meetingVoiceUrl2") : "";
                // sipVideo is false when the key is missing. getBoolean throws if the value is
                // neither a boolean nor "true" or "false", ending the parse there.
                conf.sipVideo = info.has("sipVideo") && info.getBoolean("sipVideo");

                // memList is merged into conf.members incrementally. Members not listed in this
                // reply are neither removed nor marked.
                if (info.has("memList")) {
                    JSONArray memList = info.getJSONArray("memList");
                    if (memList != null && memList.length() > 0) {
                        for (int i = 0; i < memList.length(); i++) {
                            // JSON null slots are skipped so the remaining entries can still be
                            // merged.
                            if (memList.get(i) == null || memList.isNull(i))
                                continue;
                            JSONObject mem = memList.getJSONObject(i);
                            ConfMember parsed = new ConfMember();
                            parsed.fromJson(mem);

                            // Members are matched by mobile. A new mobile adds the parsed object
                            // with op add. A known one is merged into the existing object with op
                            // change, so any other references to that object see the update.
                            ConfMember member = conf.findMember(parsed.mobile);
                            if (member == null) {
                                parsed.op = ConfMember.MemberOp.add;
                                conf.members.add(parsed);
                            } else {
                                member.op = ConfMember.MemberOp.change;
                                member.merge(parsed);
                            }

                            // memberMap holds a summary only for members this reply reports as
                            // online. The check uses the freshly parsed entry, not the merged
                            // object, so a member reported offline is dropped from the map.
                            if (parsed.isOnline()) {
                                conf.memberMap.put(parsed.mobile, parsed.getSummary());
                            } else {
                                conf.memberMap.remove(parsed.mobile);
                            }
                        }
                    }
                }
                conf.meetingLiveState = info.has("meetingLiveState") ? info.getString("meetingLiveState") : "0";
                // liveUserIds is cleared only when meetingLiveInfo is present, and then holds at
                // most one id. Without that key the previous ids stay.
                if (info.has("meetingLiveInfo")) {
                    conf.liveUserIds.clear();
                    JSONObject meetingLiveInfo = info.getJSONObject("meetingLiveInfo");
                    if (meetingLiveInfo.has("liveUserId")) {
                        conf.liveUserIds.add(meetingLiveInfo.getString("liveUserId"));
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a reply that is not a JSONObject, lands here. Fields already
            // written to conf before the failure keep their new values.
            Log.error(ex);
        }

        // This is the ApiResult from sendRequest when the call got that far; otherwise it is the
        // default created at the top.
        return ret;
    }

    /**
     * Builds the common envelope used by most calls: string id, version, type, action "request",
     * appid, enter code, and the bound phone number as fromusername. A failure while filling it is
     * logged and the partly filled object is still returned, so the request is sent with whatever
     * fields were set.
     */
    @Override
    public JSONObject buildRequest(String version, String type) {
        JSONObject request = new JSONObject();
        try {
            // The id is sent as a string, built by concatenating the long onto "".
            long id = nextRequestId();
            request.put("id", "" + id);
            request.put("version", version);
            request.put("type", type);
            request.put("action", "request");

            request.put("appid", getAppId());
            request.put("enter_code", MyApplication.getInstance().preferences.getEnterCode());
            request.put("fromusername", AccountData.getInstance().getBindphonenumber());
        } catch (Exception ex) {
            Log.error(ex);
        }
        return request;
    }

    /**
     * Sends a member operation in the version 1.0 shape, with operate, conf_id and memberid as
     * flat fields.
     */
    public ApiResult operateMember(String operate, String confId, String userId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_member_op");
            request.put("operate", operate);
            request.put("conf_id", confId);
            request.put("memberid", userId);
            ret = sendRequest(ApiUrls.baseUrl, "video_conf_member_op", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Same request type as operateMember but version 2.0 with the client envelope. The target user
     * and option are nested in opt_list as one object, not an array.
     */
    public ApiResult setMemberOption(String optType, String confId, String userId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "2.0";
            // buildClientRequest puts the bound phone number under opt_user_id, where buildRequest
            // uses fromusername.
            JSONObject request = buildClientRequest(version, "video_conf_member_op");
            request.put("conf_id", confId);

            JSONObject optlist = new JSONObject();
            optlist.put("userid", userId);
            optlist.put("opt_type", optType);
            request.put("opt_list", optlist);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_member_op", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Sets one member's role. The operator is the bound phone number and the target goes in a
     * single userlist object.
     */
    public ApiResult setMemberRole(String confId, String userId, String role) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_member_role_op");
            request.put("conf_id", confId);
            request.put("opt_user_id", AccountData.getInstance().getBindphonenumber());

            JSONObject userlist = new JSONObject();
            userlist.put("user_id", userId);
            userlist.put("user_role", role);
            request.put("userlist", userlist);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_member_role_op", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Sends an invitation notice about conf and meetingId to toUser. notifyType is passed through
     * unchanged.
     */
    public ApiResult notifyInvite(String confId, String toUser, String notifyType, String meetingId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_invite_notify");
            request.put("conf_id", confId);
            request.put("tousername", toUser);
            request.put("notify_type", notifyType);
            request.put("meetingId", meetingId);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_invite_notify", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }

        return ret;
    }

    /**
     * Member management keyed by conf_id plus serialize_num, which getConfInfo stores as
     * conf.serialNum.
     */
    public ApiResult manageMember(String optType, String confId, String serializeNum, String toUser) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_member_manage");
            request.put("opt_type", optType);
            request.put("conf_id", confId);
            request.put("serialize_num", serializeNum);
            request.put("tousername", toUser);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_member_manage", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * On success with a non-null shareText, the result data is replaced by that String. Otherwise
     * the data stays whatever sendRequest set, so callers must check the type before casting.
     */
    public ApiResult queryConfShare(String confId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_client_share_query");
            request.put("confId", confId);
            request.put("sharerId", AccountData.getInstance().getOnconUuid());

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_client_share_query", version, request);
            // A successful reply with null data makes the has() call throw; the catch logs it and
            // ret still holds the reply.
            if(ret.isSuccess() && ((JSONObject)ret.getData()).has("shareText") && !((JSONObject)ret.getData()).isNull("shareText"))
                ret.setData(((JSONObject)ret.getData()).getString("shareText"));
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Reservation variant of queryConfShare: same request type, but version 2.0 and reservationid
     * instead of confId, with the same shareText replacement.
     */
    public ApiResult queryReservationShare(String reserveId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "2.0";
            JSONObject request = buildRequest(version, "video_conf_client_share_query");
            request.put("reservationid", reserveId);
            request.put("sharerId", AccountData.getInstance().getOnconUuid());

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_client_share_query", version, request);

            if(ret.isSuccess() && ((JSONObject)ret.getData()).has("shareText") && !((JSONObject)ret.getData()).isNull("shareText"))
                ret.setData(((JSONObject)ret.getData()).getString("shareText"));
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Client-side envelope. It matches buildRequest except it adds client_version and sends the
     * bound phone number as opt_user_id instead of fromusername.
     */
    public JSONObject buildClientRequest(String version, String type) {
        JSONObject request = new JSONObject();
        try {
            long id = nextRequestId();
            request.put("id", "" + id);
            request.put("version", version);
            request.put("type", type);
            request.put("action", "request");

            request.put("appid", getAppId());
            request.put("enter_code", MyApplication.getInstance().preferences.getEnterCode());
            request.put("client_version", AppConfig.CLIENT_VERSION);
            request.put("opt_user_id", AccountData.getInstance().getBindphonenumber());
        } catch (Exception ex) {
            Log.error(ex);
        }
        return request;
    }

    /**
     * Applies for the mic on behalf of the current account, whose bound phone number is sent as
     * userId.
     */
    public ApiResult applyMic(String confId, String optMic) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_client_mic_apply");
            request.put("confId", confId);
            request.put("userId", AccountData.getInstance().getBindphonenumber());
            request.put("optMic", optMic);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_client_mic_apply", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Ends a conference identified by both confId and meetingId, acting as the current account.
     */
    public ApiResult destroyConf(String confId, String meetingId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_destroy");
            request.put("confId", confId);
            request.put("meetingId", meetingId);
            request.put("userId", AccountData.getInstance().getBindphonenumber());

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_destroy", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * The chosen screen number is sent under the key userId.
     */
    public ApiResult setMainScreen(String confId, String mainScreenNo) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_main_screenno_opt");
            request.put("confId", confId);
            request.put("userId", mainScreenNo);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_main_screenno_opt", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Removes the current account from the conference. Built with buildBaseRequest, whose fields
     * may differ from buildRequest's.
     */
    public ApiResult exitMember(String confId, String meetingId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_member_exit");
            request.put("confId", confId);
            request.put("meetingId", meetingId);
            request.put("userId", AccountData.getInstance().getBindphonenumber());

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_member_exit", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Sends a conference-level operation, optType, performed by the current account.
     */
    public ApiResult operateConf(String confId, String optType) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_opt");
            request.put("confId", confId);
            request.put("userId", AccountData.getInstance().getBindphonenumber());
            request.put("optType", optType);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_opt", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Takes both ids but sends only reserveId and the sharer's uuid. confId is not placed in the
     * request.
     */
    public ApiResult queryLiveShare(String confId, String reserveId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "videolive_share_query");
            request.put("reserveId", reserveId);
            request.put("sharerId", AccountData.getInstance().getOnconUuid());

            ret = sendRequest(ApiUrls.baseUrl, "videolive_share_query", version, request);
            // Unlike the other share queries, this one stores shareUrl on the result separately,
            // so both values are available after success.
            if(ret.isSuccess()) {
                // The reply is kept aside, as data becomes the shareText String before shareUrl is read.
                JSONObject reply = (JSONObject) ret.getData();
                if(reply.has("shareText") && !reply.isNull("shareText"))
                    ret.setData(reply.getString("shareText"));
                if(reply.has("shareUrl") && !reply.isNull("shareUrl"))
                    ret.setShareUrl(reply.getString("shareUrl"));
            }
        } catch (Exception ex) {
            Log.error(ex);
        }

        return ret;
    }

    /**
     * Rebuilds conf.liveList and conf.unliveList from the reply's data.live_list and
     * data.unlive_list arrays.
     */
    public ApiResult queryLiveList(ConfInfo conf) {
        ApiResult ret = new ApiResult();
        try {
            String version = "2.0";
            JSONObject request = buildRequest(version, "video_conf_get_live_list");
            // This rewrites the appid that buildRequest already set, using the same getAppId
            // value.
            request.put("appid", getAppId());
            request.put("conf_id", conf.confId);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_get_live_list", version, request);
            JSONObject info = (JSONObject) ret.getData();
            if (info != null && info.has("data")) {
                // Both lists are emptied before parsing. If live_list or unlive_list is missing,
                // getJSONArray throws and the lists stay empty or hold only the entries read so
                // far.
                conf.liveList.clear();
                conf.unliveList.clear();

                JSONObject data = info.getJSONObject("data");
                JSONArray lives = data.getJSONArray("live_list");
                if (lives != null) {
                    for (int i = 0; i < lives.length(); i++) {
                        JSONObject o = lives.getJSONObject(i);
                        LiveInfo liveInfo = new LiveInfo();
                        liveInfo.fromJson(o);

                        conf.liveList.add(liveInfo);
                    }
                }

                lives = data.getJSONArray("unlive_list");
                if (lives != null) {
                    for (int i = 0; i < lives.length(); i++) {
                        JSONObject o = lives.getJSONObject(i);
                        LiveInfo liveInfo = new LiveInfo();
                        liveInfo.fromJson(o);

                        conf.unliveList.add(liveInfo);
                    }
                }
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Changes the conference mode for the current account. videoType is sent under the snake_case
     * key video_type while the other keys are camelCase.
     */
    public ApiResult changeConfMode(String confId, String confMode, String videoType) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_mode_change");
            request.put("confId", confId);
            request.put("confMode", confMode);
            request.put("userId", AccountData.getInstance().getBindphonenumber());
            request.put("video_type", videoType);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_mode_change", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Resolves a conference password to its id. On success with a non-null confId, the result data
     * becomes that String; otherwise it keeps the raw reply.
     */
    public ApiResult queryConfIdByPass(String confPass) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_confId_by_confPass");
            request.put("confPass", confPass);

            ret = sendRequest(ApiUrls.baseUrl, "video_confId_by_confPass", version, request);
            if(ret.isSuccess() && ((JSONObject)ret.getData()).has("confId") && !((JSONObject)ret.getData()).isNull("confId"))
                ret.setData(((JSONObject)ret.getData()).getString("confId"));
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Reports a screen-share message with the device resource from ResourceUtil. userId is taken
     * from the caller, not from the account.
     */
    public ApiResult reportScreenShareMsg(String confId, String meetingId, String userId, String msgId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_screen_share_msg_report");
            request.put("confId", confId);
            request.put("meetingId", meetingId);
            request.put("userId", userId);
            request.put("msgId", msgId);
            request.put("res", ResourceUtil.getResource());

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_screen_share_msg_report", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Refreshes only conf.confPass. A reply without conf_pass sets it to "" rather than keeping
     * the old value.
     */
    public ApiResult queryConfPass(ConfInfo conf) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_get_conf_pass");
            request.put("conf_id", conf.confId);
            ret = sendRequest(ApiUrls.baseUrl, "video_conf_get_conf_pass", version, request);
            JSONObject info = (JSONObject) ret.getData();
            if (info != null) {
                conf.confPass = info.has("conf_pass") ? info.getString("conf_pass") : "";
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Looks a conference up by conf.confPass and, on success, fills the same conf object through
     * its fromJson. So confPass must be set before the call.
     */
    public ApiResult queryShareInfo(ConfInfo conf) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_info_for_share");
            request.put("confPass", conf.confPass);

            ret = sendRequest(ApiUrls.baseUrl,
                "video_conf_info_for_share", version, request);
            if (ret.isSuccess()) {
                JSONObject data = (JSONObject) ret.getData();
                conf.fromJson(data);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Answers a member's mic request. reqId is sent as bizId, the applicant's mobile as userId,
     * and the current account as optUserId.
     */
    public ApiResult handleMicApply(String confId, String mobile, String optType, String reqId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildRequest(version, "video_conf_client_mic_apply_handle");
            request.put("confId", confId);
            request.put("userId", mobile);
            request.put("optUserId", AccountData.getInstance().getBindphonenumber());
            request.put("optType", optType);
            request.put("bizId", reqId);

            ret = sendRequest(ApiUrls.baseUrl, "video_conf_client_mic_apply_handle", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Lists the user's conferences. It posts to NetInterface.common_https with the connection's
     * username as mobile, not to ApiUrls.baseUrl.
     */
    public ApiResult queryConfList() {
        ApiResult ret = new ApiResult();
        try {
            String version = "2.0";
            JSONObject request = buildBaseRequest(version, "m1_video_conf_query");
            request.put("mobile", ConnectionManager.getInstance().getUsername());
            ret = sendRequest(NetInterface.common_https, "m1_video_conf_query", version, request);
            // The instanceof check keeps a non-object or null data value from reaching the cast.
            // Without a conflist array, the result keeps its original data.
            if (ret.isSuccess() && ret.getData() instanceof JSONObject) {
                JSONObject data = (JSONObject) ret.getData();
                if (data.has("conflist") && !data.isNull("conflist") && data.get("conflist") instanceof JSONArray) {
                    List<ConfInfo> list = new ArrayList<ConfInfo>();
                    // The list is attached before the loop. If an entry throws, the caller still
                    // receives a list holding the conferences parsed up to that point.
                    ret.setData(list);

                    JSONArray confList = data.getJSONArray("conflist");
                    int cnt = confList.length();
                    for (int i = 0; i < cnt; i++) {
                        JSONObject conf = confList.getJSONObject(i);

                        ConfInfo info = new ConfInfo();
                        // confno and memlist are required. If either is missing, getString or
                        // getJSONArray throws and parsing stops at this conference.
                        info.confId = conf.getString("confno");
                        info.createTime = conf.has("createTime") ? conf.getString("createTime") : "";
                        JSONArray members = conf.getJSONArray("memlist");
                        if (members != null && members.length() > 0) {
                            for (int j = 0; j < members.length(); j++) {
                                JSONObject mem = members.getJSONObject(j);
                                ConfMember member = new ConfMember();
                                member.mobile = mem.getString("mobile");
                                // Members built here carry only a mobile and a userType fixed at
                                // "2".
                                member.userType = "2";
                                info.members.add(member);
                            }
                        }

                        list.add(info);
                    }
                }
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Looks up an ongoing call between caller and target. On success, the reply is copied into the
     * same CallInfo through fromJson.
     */
    public ApiResult queryMediaCall(CallInfo call) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "media_call_doing_query");
            request.put("caller", call.caller);
            request.put("target", call.target);
            request.put("closeCall", call.closeCall);

            ret = sendRequest(ApiUrls.baseUrl,
                "media_call_doing_query", version, request);
            if (ret.isSuccess()) {
                JSONObject data = (JSONObject) ret.getData();
                call.fromJson(data);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Fetches one page of members who have not joined. The page fields are filled into pageParam,
     * and its total becomes conf.offlineCount.
     */
    public ApiResult queryNoJoinMembers(ConfInfo conf, PageParam pageParam) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_member_nojoin_list");
            request.put("confId", conf.confId);
            request.put("meetingId", conf.meetingId);
            request.put("pageNum", pageParam.pageNum);
            request.put("pageSize", pageParam.pageSize);

            ret = sendRequest(ApiUrls.baseUrl,
                "video_conf_member_nojoin_list", version, request);

            JSONObject info = (JSONObject) ret.getData();
            if (info != null && info.has("data")) {
                pageParam.fromJson(info.getJSONObject("data"));
                // offlineCount is overwritten with the server's total for this query, not the
                // number of members on the page.
                conf.offlineCount = pageParam.total;
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * The empty reservation id means no reservationid key is sent, because TextUtils.isEmpty
     * treats "" as absent.
     */
    public ApiResult queryUserLiveMode(String confId, boolean cameraOpen, String referer) {
        return queryUserLiveModeByReservation(confId, cameraOpen, referer, "");
    }

    /**
     * Requests the join and live settings for this user. On success with data, the result data is
     * replaced by a new ConfInfo holding only those settings.
     */
    public ApiResult queryUserLiveModeByReservation(String confId,
        boolean cameraOpen, String referer, String reservationId) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildClientRequest(version, "video_conf_user_live_mode_query");
            request.put("conf_id", confId);
            request.put("optMic", MyApplication.getInstance().preferences.isMicOpen() ? "1" : "0");
            // The camera is reported on only when both the argument and the saved preference are
            // true. For example, cameraOpen true with the preference off sends "0". The mic comes
            // from the preference alone.
            request.put("optCamera", cameraOpen && MyApplication.getInstance().preferences.isCameraOpen() ? "1" : "0");
            request.put("resource", ResourceUtil.getResource());
            request.put("enterCode", MyApplication.getInstance().preferences.getEnterCode());
            request.put("referer", referer);
            if (!TextUtils.isEmpty(reservationId)) {
                request.put("reservationid", reservationId);
            }

            ret = sendRequest(ApiUrls.baseUrl,
                "video_conf_user_live_mode_query", version, request);

            // data is read before the success check, so a reply whose data is not a JSONObject
            // throws here even on failure, and the catch logs it.
            JSONObject data = (JSONObject) ret.getData();
            if (ret.isSuccess() && data != null) {
                ConfInfo modeInfo = new ConfInfo();
                if (data.has("memberJoinMode") && !data.isNull("memberJoinMode")) {
                    modeInfo.memberJoinMode = data.getString("memberJoinMode");
                }
                // joinSpanModeTime and webRTCNum are taken only when they are non-empty digit
                // strings; otherwise the defaults of the new ConfInfo stay.
                if (data.has("joinSpanModeTime") && !data.isNull("joinSpanModeTime")
                    && !data.getString("joinSpanModeTime").isEmpty() && TextUtils.isDigitsOnly(data.getString("joinSpanModeTime"))) {
                    modeInfo.joinSpanModeTime = data.getInt("joinSpanModeTime");
                }
                if (data.has("webRTCNum") && !data.isNull("webRTCNum")
                    && !data.getString("webRTCNum").isEmpty() && TextUtils.isDigitsOnly(data.getString("webRTCNum"))) {
                    modeInfo.webRtcNum = data.getInt("webRTCNum");
                }
                if (data.has("live_mode") && !data.isNull("live_mode")) {
                    JSONObject liveMode = data.getJSONObject("live_mode");
                    modeInfo.liveUrl = liveMode.has("live_url") ? liveMode.getString("live_url") : "";
                }
                if (data.has("shareScreenMsgReport") && !data.isNull("shareScreenMsgReport")) {
                    modeInfo.shareScreenMsgReport = data.getString("shareScreenMsgReport");
                }
                // liveUrl2 and streamUrl default to "" and enableWebrtcPushStream to false when
                // absent.
                modeInfo.liveUrl2 = data.has("liveUrl2") ? data.getString("liveUrl2") : "";
                modeInfo.enableWebrtcPushStream = data.has("enableWebrtcPushStream") ?
                    data.getBoolean("enableWebrtcPushStream") : false;
                modeInfo.streamUrl = data.has("streamUrl") ? data.getString("streamUrl") : "";
                // The caller's conf is not touched; the parsed settings travel only in the result
                // data.
                ret.setData(modeInfo);
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Either optMic or optCamera may be empty. Empty options are left out of the request and the
     * matching state is not changed.
     */
    public ApiResult setMicCamera(String confId, ConfMember member, String optMic,
        String optCamera) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_client_mic_camera_opt");
            request.put("confId", confId);
            request.put("userId", member.mobile);
            request.put("optUserId", AccountData.getInstance().getBindphonenumber());
            if (!TextUtils.isEmpty(optMic)) {
                request.put("optMic", optMic);
            }
            if (!TextUtils.isEmpty(optCamera)) {
                request.put("optCamera", optCamera);
            }

            ret = sendRequest(ApiUrls.baseUrl,
                "video_conf_client_mic_camera_opt", version, request);
            // The local member reflects the new mic or camera state only after the server reports
            // success, so a failed call leaves it as before.
            if (ret.isSuccess()) {
                if (!TextUtils.isEmpty(optMic)) {
                    member.setMicState(optMic);
                }
                if (!TextUtils.isEmpty(optCamera)) {
                    member.setCameraState(optCamera);
                }
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Renames member.mobile in conf, with the current account as operator. The local member object
     * is not changed here.
     */
    public ApiResult setMemberName(ConfInfo conf, ConfMember member, String memberName) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_member_name_set");
            request.put("confId", conf.confId);
            request.put("meetingId", conf.meetingId);
            request.put("memberName", memberName);
            request.put("mobile", member.mobile);
            request.put("optUserId", AccountData.getInstance().getBindphonenumber());

            ret = sendRequest(ApiUrls.baseUrl,
                "video_conf_member_name_set", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Changes the current account's access mode in conf, sending its bound phone number as mobile.
     */
    public ApiResult changeAccessMode(ConfInfo conf, String accessMode) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_member_accessmode_change");
            request.put("confId", conf.confId);
            request.put("meetingId", conf.meetingId);
            request.put("mobile", AccountData.getInstance().getBindphonenumber());
            request.put("accessMode", accessMode);

            ret = sendRequest(ApiUrls.baseUrl,
                "video_conf_member_accessmode_change", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Ends an ongoing call identified by caller, target and call type. The reply is not parsed
     * into call.
     */
    public ApiResult closeMediaCall(CallInfo call) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "media_call_doing_close");
            request.put("caller", call.caller);
            request.put("target", call.target);
            request.put("callType", call.callType);

            ret = sendRequest(ApiUrls.baseUrl,
                "media_call_doing_close", version, request);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

    /**
     * Fetches one page of members, optionally filtered by videoState, and merges that page into
     * conf the same way getConfInfo merges memList.
     */
    public ApiResult queryMemberList(ConfInfo conf, PageParam pageParam) {
        ApiResult ret = new ApiResult();
        try {
            String version = "1.0";
            JSONObject request = buildBaseRequest(version, "video_conf_member_list");
            request.put("confId", conf.confId);
            request.put("meetingId", conf.meetingId);
            request.put("pageNum", pageParam.pageNum);
            request.put("pageSize", pageParam.pageSize);
            request.put("videoState", pageParam.videoState);

            ret = sendRequest(ApiUrls.baseUrl,
                "video_conf_member_list", version, request);
            JSONObject info = (JSONObject) ret.getData();
            if (info != null && info.has("data")) {
                pageParam.fromJson(info.getJSONObject("data"));

                // onlineCount becomes the server's total for this query, so it can exceed the
                // number of members merged from one page.
                conf.onlineCount = pageParam.total;
                // Each page member is matched by mobile. New ones are added with op add, and known
                // ones are merged with op change.
                for (ConfMember member : pageParam.members) {
                    ConfMember existing = conf.findMember(member.mobile);
                    if (existing == null) {
                        member.op = ConfMember.MemberOp.add;
                        conf.members.add(member);
                    } else {
                        existing.op = ConfMember.MemberOp.change;
                        existing.merge(member);
                    }
                    // As in getConfInfo, the online check uses the page entry, so memberMap
                    // follows what this page reports.
                    if (member.isOnline()) {
                        conf.memberMap.put(member.mobile, member.getSummary());
                    } else {
                        conf.memberMap.remove(member.mobile);
                    }
                }

                // refreshMembers runs once after the whole page is merged and is skipped when the
                // reply has no data object.
                conf.refreshMembers();
            }
        } catch (Exception ex) {
            Log.error(ex);
        }
        return ret;
    }

}
