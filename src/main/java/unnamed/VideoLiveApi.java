/*
 * Client calls for a video live service. Each public method builds a JSON body with
 * buildRequestBody from version "1.0" and an operation name, adds fields from its arguments and
 * from the logged-in account, then passes the same name and version with the body to request at
 * ApiUrls.VIDEO_LIVE_URL. On success, some methods parse the response data into the VideoLiveInfo
 * or VideoLiveListResult they were given, so callers read results from those arguments. Every
 * method catches any Exception, logs it and returns the ApiResult it holds. That is a fresh
 * ApiResult when the failure happened before request returned.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoLiveApi extends BaseApiService {

    public VideoLiveApi(Context context) {
        super(context);
    }

    /**
     * 获得活动详细信息接口
     *
     * @param videoLiveInfo
     * @return
     */
    public ApiResult getLive(VideoLiveInfo videoLiveInfo) {
        // Starts as an empty ApiResult, so a non-null result is returned even when building the
        // body throws.
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_get");
            body.put("liveId", videoLiveInfo.liveId);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_get",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                String liveCreator;
                String liveCreatorName;
                // The info is updated only when the response has liveCreator. Without it, parse is
                // skipped and videoLiveInfo keeps its old fields, though the call succeeded.
                if (mJsonObj.has("liveCreator")) {
                    liveCreator = mJsonObj.getString("liveCreator");
                    // The display name is looked up through ConfManager's member helper. It is
                    // written after parse, so it replaces any creatorName that parse set.
                    liveCreatorName = ConfManager.getInstance().getMemberHelper().getDisplayName(liveCreator);
                    videoLiveInfo.parse(mJsonObj);
                    videoLiveInfo.creatorName = liveCreatorName;
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 直播在线情况查询接口
     *
     * @param videoLiveInfo
     * @return
     */
    public ApiResult sendHeartbeat(VideoLiveInfo videoLiveInfo) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_heartbeat");
            // Only liveId is sent, and the response is returned without parsing.
            body.put("liveId",
                    videoLiveInfo.liveId);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_heartbeat",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 登录帐号用户根据群查询直播活动接口
     *
     * @param query
     * @param result
     * @return
     */
    public ApiResult listJoinedLives(VideoLiveQuery query, VideoLiveListResult result) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_mylist");
            // The login UUID comes from BaseApiService.getLoginUuid here, while listCreatedLives
            // reads it from AccountData.
            body.put("onconUUID",
                    BaseApiService.getLoginUuid());
            body.put("startTime",
                    query.startTime);
            body.put("endTime",
                    query.endTime);
            // groupId is optional: a null or empty value leaves the key out of the body.
            if (!TextUtils.isEmpty(query.groupId)) {
                body.put("groupId",
                        query.groupId);
            }
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_mylist",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                if (mJsonObj.has("datas")) {
                    JSONArray dataArray = mJsonObj.getJSONArray("datas");
                    // loaded and lives change only when datas has entries. A missing or empty
                    // array leaves result as the caller passed it.
                    if ((dataArray != null) && (dataArray.length() > 0)) {
                        result.loaded = true;
                        // lives is replaced by a new empty list before entries are appended.
                        result.lives = new ArrayList<VideoLiveInfo>();
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            JSONObject liveObj = dataArray.getJSONObject(i);
                            VideoLiveInfo info = new VideoLiveInfo();
                            info.parse(liveObj);
                            String state = info.liveState;
                            // For example, states ["0","1","0"] give two appended lives. "1"
                            // entries are dropped here and kept by listJoinedLivesOnAir instead.
                            if ("0".equals(state)) {
                                result.appendLive(info);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 登录帐号用户根据群查询直播活动接口
     *
     * @param query
     * @param result
     * @return
     */
    public ApiResult listJoinedLivesOnAir(VideoLiveQuery query, VideoLiveListResult result) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_mylist");
            body.put("onconUUID",
                    BaseApiService.getLoginUuid());
            body.put("startTime",
                    query.startTime);
            body.put("endTime",
                    query.endTime);
            if (!TextUtils.isEmpty(query.groupId)) {
                body.put("groupId",
                        query.groupId);
            }
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_mylist",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                if (mJsonObj.has("datas")) {
                    JSONArray dataArray = mJsonObj.getJSONArray("datas");
                    if ((dataArray != null) && (dataArray.length() > 0)) {
                        result.loaded = true;
                        result.lives = new ArrayList<VideoLiveInfo>();
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            JSONObject liveObj = dataArray.getJSONObject(i);
                            VideoLiveInfo info = new VideoLiveInfo();
                            info.parse(liveObj);
                            String state = info.liveState;
                            // With states ["0","1","1"], two lives are appended. If no entry has
                            // "1", loaded is still true and lives stays empty.
                            if ("1".equals(state)) {
                                result.appendLive(info);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 开始直播接口
     *
     * @param videoLiveInfo
     * @return
     */
    public ApiResult startLive(VideoLiveInfo videoLiveInfo) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_start");
            // liveName, resource, reserveId, liveAnchor and anonymousWatch are added only when
            // non-empty. groupId, save and shareRight are put on every call.
            if (!TextUtils.isEmpty(videoLiveInfo.liveName)) {
                body.put("liveName",
                        videoLiveInfo.liveName);
            }
            // The creator is always the logged-in account's UUID, never a field of videoLiveInfo.
            body.put("liveCreator",
                    AccountData.getInstance().getOnconUuid());
            body.put("groupId",
                    videoLiveInfo.groupId);
            body.put("save",
                    videoLiveInfo.save);
            if (!TextUtils.isEmpty(videoLiveInfo.resource)) {
                body.put("resource",
                        videoLiveInfo.resource);
            }
            if (!TextUtils.isEmpty(videoLiveInfo.reserveId)) {
                body.put("reserveId",
                        videoLiveInfo.reserveId);
            }
            if (!TextUtils.isEmpty(videoLiveInfo.liveAnchor)) {
                body.put("liveAnchor",
                        videoLiveInfo.liveAnchor);
            }
            // enterCode is read from the application preferences, not from the argument.
            body.put("enterCode",
                    MyApplication.getInstance().preferences.getEnterCode());
            body.put("shareRight",
                    videoLiveInfo.shareRight);

            if (!TextUtils.isEmpty(videoLiveInfo.anonymousWatch)) {
                body.put("anonymousWatch",
                        videoLiveInfo.anonymousWatch);
            }
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_start",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                // On success the response is parsed back into the caller's VideoLiveInfo,
                // overwriting what parse sets.
                videoLiveInfo.parse(mJsonObj);
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 根据直播Id查询观看成员信息接口
     *
     * @param videoLiveInfo
     * @return
     */
    public ApiResult listViewers(VideoLiveInfo videoLiveInfo) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_viewer_list");
            body.put("liveId", videoLiveInfo.liveId);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_viewer_list",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                if (mJsonObj.has("datas")) {
                    JSONArray dataArray = mJsonObj.getJSONArray("datas");
                    // The viewers list is created if null or cleared if present, but only when the
                    // response has at least one entry. An empty response leaves the previous
                    // viewers in place.
                    if ((dataArray != null) && (dataArray.length() > 0)) {
                        if (videoLiveInfo.viewers == null) {
                            videoLiveInfo.viewers = new ArrayList<>();
                        } else {
                            videoLiveInfo.viewers.clear();
                        }
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            JSONObject liveObj = dataArray.getJSONObject(i);
                            ViewerInfo viewerInfo = new ViewerInfo();
                            viewerInfo.parse(liveObj);
                            // Viewers are added in response order.
                            videoLiveInfo.viewers.add(viewerInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 删除直播接口
     *
     * @param liveId
     * @return
     */
    public ApiResult deleteLive(String liveId) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_delete");
            body.put("liveId", liveId);
            // The operator here is the account's bound phone number, whereas endLive and
            // updateLiveName send the UUID.
            body.put("operator",
                    AccountData.getInstance().getBindphonenumber());
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_delete",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 查询用户的直播权限接口(查询用户是否可以开启直播，以及是否可以定制直播功能 )
     *
     * @param groupId
     * @return
     */
    public ApiResult getLiveRight(String groupId) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_right_get");
            // Nothing is parsed; the caller reads the rights from the returned ApiResult.
            body.put("groupId", groupId);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_right_get",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 设置第一人员成为直播的主播或观众
     *
     * @param optType
     * @param groupId
     * @return
     */
    public ApiResult setFirstEnterHost(String optType, String groupId) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "video_conf_firstenterhost_set");
            body.put("groupId", groupId);
            // optType is sent as given, with no check here.
            body.put("optType", optType);
            body.put("operator",
                    AccountData.getInstance().getBindphonenumber());
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "video_conf_firstenterhost_set",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 设置播放分享权限
     *
     * @param liveId
     * @param playShareRight
     * @return
     */
    public ApiResult setPlayShareRight(String liveId, String playShareRight) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_playshare_right_set");
            body.put("liveId", liveId);
            // The operator goes under the key operatorUUID with the account UUID, not under
            // operator.
            body.put("operatorUUID",
                    AccountData.getInstance().getOnconUuid());
            body.put("playShareRight",
                    playShareRight);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_playshare_right_set",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 设置用户的直播权限及直播个性化权限接口
     *
     * @param groupId
     * @param liveRight
     * @return
     */
    public ApiResult setLiveRight(String groupId, String liveRight) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_right_set");
            body.put("groupId", groupId);
            body.put("operator",
                    AccountData.getInstance().getBindphonenumber());
            // liveRight is sent as the given string; the response is not parsed.
            body.put("liveRight",
                    liveRight);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_right_set",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 登录用户接口根据时间查询创建的直播接口
     *
     * @param query
     * @param result
     * @return
     */
    public ApiResult listCreatedLives(VideoLiveQuery query, VideoLiveListResult result) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_mycreate");
            body.put("onconUUID",
                    AccountData.getInstance().getOnconUuid());
            body.put("startTime",
                    query.startTime);
            body.put("endTime",
                    query.endTime);
            if (!TextUtils.isEmpty(query.groupId)) {
                body.put("groupId",
                        query.groupId);
            }
            // The liveState filter is sent only when non-empty. Unlike listCreatedLivesByState,
            // every returned entry is appended with no local state check.
            if (!TextUtils.isEmpty(query.liveState)) {
                body.put("liveState",
                        query.liveState);
            }
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_mycreate",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                if (mJsonObj.has("datas")) {
                    JSONArray dataArray = mJsonObj.getJSONArray("datas");
                    if ((dataArray != null) && (dataArray.length() > 0)) {
                        result.loaded = true;
                        result.lives = new ArrayList<VideoLiveInfo>();
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            JSONObject liveObj = dataArray.getJSONObject(i);
                            VideoLiveInfo info = new VideoLiveInfo();
                            info.parse(liveObj);
                            // For example, three returned entries give three appended lives,
                            // whatever their states.
                            result.appendLive(info);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 登录帐号用户对于某一活动点赞接口
     *
     * @param commendReq
     * @return
     */
    public ApiResult commendLive(CommendRequest commendReq) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_commend");
            body.put("liveId",
                    commendReq.liveId);
            // Only liveId comes from commendReq; the commender is always the logged-in UUID.
            body.put("commender",
                    AccountData.getInstance().getOnconUuid());
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_commend",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 登录用户参与观看某一活动接口
     *
     * @param viewer
     * @return
     */
    public ApiResult recordView(ViewerInfo viewer) {
        ApiResult mApiResult = new ApiResult();
        try {
            JSONObject body = buildRequestBody("1.0",
                    "videolive_view");
            //创建数据体
            body.put("liveId", viewer.liveId);
            // The viewer key holds the account UUID, while liveId, viewType and res come from the
            // argument.
            body.put("viewer",
                    AccountData.getInstance().getOnconUuid());
            body.put("viewType",
                    viewer.viewType);
            body.put("res", viewer.res);
            // An empty referer is left out of the body.
            if (!TextUtils.isEmpty(viewer.referer)) {
                body.put("referer",
                        viewer.referer);
            }
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_view",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 登录用户根据状态筛选查询创建的直播接口
     *
     * @param query
     * @param result
     * @return
     */
    public ApiResult listCreatedLivesByState(VideoLiveQuery query, VideoLiveListResult result) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_mycreate");
            // The request matches listCreatedLives exactly; only the local filter below differs.
            body.put("onconUUID",
                    AccountData.getInstance().getOnconUuid());
            body.put("startTime",
                    query.startTime);
            body.put("endTime",
                    query.endTime);
            if (!TextUtils.isEmpty(query.groupId)) {
                body.put("groupId",
                        query.groupId);
            }
            if (!TextUtils.isEmpty(query.liveState)) {
                body.put("liveState",
                        query.liveState);
            }
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_mycreate",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                if (mJsonObj.has("datas")) {
                    JSONArray dataArray = mJsonObj.getJSONArray("datas");
                    if ((dataArray != null) && (dataArray.length() > 0)) {
                        result.loaded = true;
                        result.lives = new ArrayList<VideoLiveInfo>();
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            JSONObject liveObj = dataArray.getJSONObject(i);
                            VideoLiveInfo info = new VideoLiveInfo();
                            info.parse(liveObj);
                            String state = info.liveState;
                            // Only liveState "0" is kept. For example, if every returned entry has
                            // "1", loaded is true and lives is empty.
                            if ("0".equals(state)) {
                                result.appendLive(info);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 查询第一人员成为直播的主播或观众
     *
     * @param groupId
     * @return
     */
    public ApiResult queryFirstEnterHost( String groupId) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "video_conf_firstenterhost_query");
            // Only groupId is sent; the answer is left in the ApiResult.
            body.put("groupId", groupId);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "video_conf_firstenterhost_query",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 直播活动名称更新接口
     *
     * @param videoLiveInfo
     * @return
     */
    public ApiResult updateLiveName(VideoLiveInfo videoLiveInfo) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_name_update");
            body.put("liveId", videoLiveInfo.liveId);
            // liveName is put even when empty, unlike startLive, which leaves out an empty name.
            body.put("liveName", videoLiveInfo.liveName);
            body.put("operator",
                    AccountData.getInstance().getOnconUuid());
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_name_update",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 结束直播接口
     *
     * @param videoLiveInfo
     * @return
     */
    public ApiResult endLive(VideoLiveInfo videoLiveInfo) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_end");
            body.put("liveId", videoLiveInfo.liveId);
            // The operator is the account UUID; nothing is parsed from the reply.
            body.put("operator",
                    AccountData.getInstance().getOnconUuid());
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_end",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 根据直播Id查询未观看成员信息接口
     *
     * @param videoLiveInfo
     * @return
     */
    public ApiResult listNoViewers(VideoLiveInfo videoLiveInfo) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_noviewer_list");
            body.put("liveId", videoLiveInfo.liveId);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_noviewer_list",
                    "1.0", body);
            // 解析返回数据
            if (mApiResult.isSuccess()) {
                JSONObject mJsonObj = (JSONObject) mApiResult.getData();
                if (mJsonObj.has("datas")) {
                    JSONArray dataArray = mJsonObj.getJSONArray("datas");
                    // Works like listViewers but fills noViewers, and an empty datas keeps the
                    // previous list.
                    if ((dataArray != null) && (dataArray.length() > 0)) {
                        if (videoLiveInfo.noViewers == null) {
                            videoLiveInfo.noViewers = new ArrayList<>();
                        } else {
                            videoLiveInfo.noViewers.clear();
                        }
                        for (int i = 0, len = dataArray.length(); i < len; i++) {
                            JSONObject liveObj = dataArray.getJSONObject(i);
                            ViewerInfo viewerInfo = new ViewerInfo();
                            viewerInfo.parse(liveObj);
                            videoLiveInfo.noViewers.add(viewerInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 登陆用户对于某一直播活动添加举报接口
     *
     * @param tipoffRequest
     * @return
     */
    public ApiResult reportLive(TipoffRequest tipoffRequest) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_tipoff");
            body.put("liveId",
                    tipoffRequest.liveId);
            // The reporter is always the logged-in UUID; liveId and content come from the request.
            body.put("tipoffUser",
                    AccountData.getInstance().getOnconUuid());
            body.put("content",
                    tipoffRequest.content);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_tipoff",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 用户对于某一活动添加评论接口
     *
     * @param commentRequest
     * @return
     */
    public ApiResult addComment(CommentRequest commentRequest) {
        ApiResult mApiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_comment");
            body.put("liveId", commentRequest.liveId);
            body.put("commentContent", commentRequest.commentContent);
            body.put("commentator",
                    AccountData.getInstance().getOnconUuid());
            // referer is always put here, unlike recordView, which leaves out an empty referer.
            body.put("referer", commentRequest.referer);
            //创建请求
            mApiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_comment",
                    "1.0", body);
        } catch (Exception e) {
            Log.e(e);
        }
        return (mApiResult);
    }

    /**
     * 查询当前正在直播的直播会议接口
     *
     * @param query
     * @param result
     * @return
     */
    public ApiResult getDoingLive(VideoLiveQuery query, VideoLiveListResult result) {
        ApiResult apiResult = new ApiResult();
        try {
            //创建数据体
            JSONObject body = buildRequestBody("1.0",
                    "videolive_doing");
            // groupId is put with no emptiness check.
            body.put("groupId", query.groupId);
            //创建请求
            apiResult = request(ApiUrls.VIDEO_LIVE_URL,
                    "videolive_doing",
                    "1.0", body);
            // 解析返回数据
            if (apiResult.isSuccess()) {
                // Unlike the list calls, loaded is set and lives replaced on every successful
                // response, before data is checked. A success without data therefore yields loaded
                // true and no lives.
                result.loaded = true;
                result.lives = new ArrayList<VideoLiveInfo>();
                JSONObject jsonObject = (JSONObject) apiResult.getData();
                // data holds a single live object, not an array. If it is missing or JSON null,
                // lives stays empty.
                if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                    JSONObject liveObj = jsonObject.getJSONObject("data");
                    VideoLiveInfo info = new VideoLiveInfo();
                    info.parse(liveObj);
                    // groupId is copied from the query after parse, replacing any groupId that
                    // parse set.
                    info.groupId = query.groupId;
                    String state = info.liveState;
                    // Only liveState "1" is kept; a returned live with state "0" leaves lives
                    // empty.
                    if ("1".equals(state)) {
                        result.appendLive(info);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
        return (apiResult);
    }
}
