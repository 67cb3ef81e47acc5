/*
 * Wraps the app-center requests of the client. Each public method builds a JSON request, sends it
 * to ApiUrls.SERVER_URL under a type name and version through the inherited sendRequest or
 * sendRawRequest, and returns an ApiResult. Most requests start from an inherited builder and add
 * the app-center code from resources, this package name, the client version and the bound phone
 * number of the current account. fetchAdImages and fetchClassCodes instead fill the version, id,
 * type and action envelope themselves and parse the raw response text. Fetch methods store their
 * parsed list as the single element of the result's objects array, and methods share only the
 * context and packageName.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AppAdData;
import com.ralreno.oncon.data.AppClassData;
import com.ralreno.oncon.data.AppsRecommendData;
import com.ralreno.oncon.data.PersonAppData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppCenterApi extends BaseApiService {

    /**
     * Own package name, captured once in the constructor and sent as client_appid by most
     * requests.
     */
    public String                       packageName       = "";

    /**
     * The context goes to the base service, and the methods read it back as the inherited context
     * field for string resources, device details and the package name.
     */
    public AppCenterApi(Context context) {
        super(context);
        packageName = context.getPackageName();
    }

    /**
     * 上报应用安装信息
     */
    public ApiResult reportAppInstall(List<String[]> appOptList) {
        // Reports install operations in one batch. Each array in appOptList must hold the app id
        // at index 0 and the operation type at index 1, so {"a1","1"} becomes
        // {"appid":"a1","opt_type":"1"} in appid_list. An empty list still sends an empty
        // appid_list. A null list, or an array shorter than two elements, throws while the request
        // is being built; the error is logged and the fresh ApiResult created here is returned
        // without anything being sent.
        ApiResult apiResult = new ApiResult();
        try {
            String v = "4.0";
            // The same v and type name are passed again to sendRequest below, so the two must
            // change together.
            JSONObject request = buildInstallRequest(v,"put_apps_install_opt");

            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
            request.put("client_appid", packageName);
            request.put("client_version", DeviceUtil.getVersionName(context));
            request.put("client_plat", "android");
            request.put("duid", DeviceUtil.getDeviceId(context));
            request.put("user_mobile", AccountData.getInstance().getBindphonenumber());

            JSONArray applist = new JSONArray();
            JSONObject app = null;
            for (String[] optinfo : appOptList) {
                app = new JSONObject();
                app.put("appid", optinfo[0]);
                app.put("opt_type", optinfo[1]);
                applist.put(app);
            }
            request.put("appid_list", applist);
            apiResult = sendRequest(ApiUrls.SERVER_URL, "put_apps_install_opt", v, request);
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * 按分类获取应用信息
     */
    public ApiResult fetchAppsByClass(String classId) {
        // Lists the apps of one class. classId is sent as classname with classlevel fixed at "1",
        // and Gson maps each element of the reply's applist onto PersonAppData. If data is present
        // but has no applist key, getJSONArray throws; the error is logged and the server's result
        // is returned without objects.
        ApiResult apiResult = new ApiResult();
        try {
            Gson gson = new Gson();
            String v = "3.0";
            JSONObject request = buildRequest(v,"get_all_applist");

            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
            request.put("client_appid", packageName);
            request.put("client_version", DeviceUtil.getVersionName(context));
            request.put("client_plat", "android");
            request.put("user_enter", MyApplication.getInstance().settings.getEnterCode());
            request.put("user_mobile", AccountData.getInstance().getBindphonenumber());
            request.put("classname", classId);
            request.put("classlevel", "1");
            apiResult = sendRequest(ApiUrls.SERVER_URL, "get_all_applist", v, request);
            if (null != apiResult.getData()) {
                JSONArray applist = ((JSONObject) apiResult.getData()).getJSONArray("applist");
                List<PersonAppData> list = new ArrayList<PersonAppData>();
                for (int i = 0; i < applist.length(); i++) {
                    list.add(gson.fromJson(applist.getJSONObject(i).toString(), PersonAppData.class));
                }
                apiResult.setObjects(new Object[] { list });
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * 获取应用基本信息
     */
    public ApiResult fetchAppBaseInfo(String appid) {
        // Fetches base info for the ids in appid, which is sent unchanged as app_id_list. Each
        // applist entry is mapped by hand because several JSON keys differ from the field names:
        // attr_code goes to categoryId, app_logo to app_logo_url, install_url to app_install_url
        // and appSize to app_size. Any exception sets the status to "1" without logging, even one
        // raised after the request succeeded, so callers see a failure and no objects set here.
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            JSONObject request = buildAppRequest(v, "get_app_baseinfo");

            request.put("app_id_list", appid);
            apiResult = sendRequest(ApiUrls.SERVER_URL, "get_app_baseinfo", v, request);
            if (null != apiResult.getData()) {
                JSONArray applist = ((JSONObject) apiResult.getData()).getJSONArray("applist");
                List<PersonAppData> list = new ArrayList<PersonAppData>();
                JSONObject app = null;
                PersonAppData appdata = null;
                for (int i = 0; i < applist.length(); i++) {
                    app = applist.getJSONObject(i);

                    appdata = new PersonAppData();
                    // Keys checked with has() are read whenever present and become "" only when
                    // absent. The keys checked with isNull() below (app_author, app_remarks,
                    // transact_key, param) also become "" when the value is JSON null.
                    appdata.app_id = app.has("app_id") ? app.getString("app_id") : "";
                    appdata.openid = app.has("openid") ? app.getString("openid") : "";
                    appdata.categoryId = app.has("attr_code") ? app.getString("attr_code") : "";
                    appdata.categoryName = app.has("attr_name") ? app.getString("attr_name") : "";
                    appdata.app_type = app.has("app_type") ? app.getString("app_type") : "";
                    appdata.app_name = app.has("app_name") ? app.getString("app_name") : "";
                    appdata.app_version = app.has("app_version") ? app.getString("app_version") : "";
                    appdata.app_logo_url = app.has("app_logo") ? app.getString("app_logo") : "";
                    appdata.app_rel_time = app.has("app_rel_time") ? app.getString("app_rel_time")
                                                                   : "";
                    appdata.app_author = app.isNull("app_author") ? "" : app.getString("app_author");
                    appdata.app_remarks = app.isNull("app_remarks") ? ""
                                                                    : app.getString("app_remarks");
                    appdata.app_desc_url = app.has("app_desc_url") ? app.getString("app_desc_url")
                                                                   : "";
                    appdata.app_install_url = app.has("install_url") ? app.getString("install_url")
                                                                     : "";
                    appdata.app_load_url = app.has("load_url") ? app.getString("load_url") : "";
                    appdata.app_packagename = app.has("packagename") ? app.getString("packagename")
                                                                     : "";
                    appdata.app_transact_key = app.isNull("transact_key") ? ""
                                                                          : app.getString("transact_key");
                    // param prefers "param", falls back to "comm_param", and is "" when both are
                    // absent or null. fetchOrderedApps applies the same rule.
                    appdata.param = app.isNull("param") ? (app.isNull("comm_param") ? ""
                                                                                   : app.getString("comm_param"))
                                                       : app.getString("param");
                    appdata.isNeedUpdate = app.has("isNeedUpdate") ? app.getString("isNeedUpdate")
                                                                   : "";
                    appdata.update_time = app.has("update_time") ? app.getString("update_time") : "";
                    appdata.browser = app.has("browser") ? app.getString("browser") : "";
                    appdata.app_size = app.has("appSize") ? app.getString("appSize") : "";
                    appdata.location = 1;

                    list.add(appdata);
                }
                apiResult.setObjects(new Object[] { list });
            }
        }
        catch (Exception e) {
            apiResult.setStatus("1");
        }
        return apiResult;
    }

    /**
     * 获取一级入驻企业
     */
    public ApiResult fetchPrimaryEnterInfo(String enterCode) {
        // Queries the primary enterprise for enterCode through the contact request builder. The
        // response is returned as sendRequest produced it, with no parsing here, and failures are
        // only logged.
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            JSONObject request = buildContactRequest(v,"m1_contact_primaryenterinfo");

            request.put("enter_code", enterCode);
            apiResult = sendRequest(ApiUrls.SERVER_URL, "m1_contact_primaryenterinfo", v, request);
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * 广告图片
     * 
     * @param entercode
     *            企业代码
     */
    public ApiResult fetchAdImages(String entercode, String code) {

        // Uses a hand-built envelope and the raw response text, so this method sets the status
        // itself. It sets "1" when the text is empty or unparsable, or when the status is missing
        // or null. Otherwise it copies the server's status and desc.
        JSONObject request = new JSONObject();
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            request.put("version", v);
            request.put("id", newRequestId());
            request.put("type", "get_advertisement_img");
            request.put("action", "request");
            request.put("appid", context.getPackageName());
            request.put("entercode",  entercode);
            request.put("code",  code);

            String sResponse = super.sendRawRequest(ApiUrls.SERVER_URL, "get_advertisement_img", v, request);

            if (StringUtil.isEmpty(sResponse)) {
                apiResult.setStatus("1");
            }
            else {
                JSONObject response = JsonUtil.parseObject(sResponse);

                if (null == response) {
                    apiResult.setStatus("1");
                }
                else {
                    if (response.isNull("status")) {
                        apiResult.setStatus("1");
                    }
                    else {
                        apiResult.setStatus(response.getString("status"));
                        apiResult.setDesc(response.has("desc") ? response.getString("desc") : "");

                        // imglist is read even when the copied status reports a failure. A missing
                        // imglist throws JSONException, which the empty catch swallows, leaving
                        // the copied status and desc and no objects.
                        JSONArray imglist = response.getJSONArray("imglist");

                        List<AppAdData> list = new ArrayList<AppAdData>();
                        // An empty imglist leaves objects unset instead of storing an empty list,
                        // so callers must treat absent objects as no images.
                        if (imglist.length() > 0) {
                            // The timestamp is taken once before the loop, so every AppAdData from
                            // one response carries the same upd_time.
                            String upd_time = DateUtil.formatNow("-",":");
                            JSONObject item;
                            AppAdData img;
                            for (int i = 0; i < imglist.length(); i++) {
                                img = new AppAdData();
                                item = imglist.getJSONObject(i);
                                // id, url and messageurl are all required. If any entry lacks one,
                                // getString throws and the whole list is dropped, not just that
                                // entry.
                                img.appad_id = item.getString("id");
                                img.url = item.getString("url");
                                img.messageurl = item.getString("messageurl");
                                img.upd_time = upd_time;

                                list.add(img);
                            }
                            apiResult.setObjects(new Object[] { list });
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
        }
        // Only JSONException is caught in this method; other runtime exceptions reach the caller.
        return apiResult;
    }

    /**
     * 判断用户是否有权限订购该应用
     */
    public ApiResult checkAppOrderRight(String appid, String entercode) {
        // Asks whether the user may order appid under entercode and returns the server's answer as
        // it comes. Any exception while building or sending sets status "1" instead of being
        // logged.
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            JSONObject request = buildAppRequest(v, "get_apporder_right");

            request.put("appid", appid);
            request.put("entercode", entercode);

            apiResult = sendRequest(ApiUrls.SERVER_URL, "get_apporder_right", v, request);
        }
        catch (Exception e) {
            apiResult.setStatus("1");
        }
        return apiResult;
    }

    /**
     * 获取推荐应用数据
     */
    public ApiResult fetchRecommendApps() {
        // Recommended apps are read from the "list" key, not "applist", and Gson maps each one
        // onto AppsRecommendData. When data lacks that key, the result keeps the server status
        // with no objects and no error is raised.
        ApiResult apiResult = new ApiResult();
        try {
            Gson gson = new Gson();
            String v = "2.0";
            JSONObject request = buildRequest(v,"get_recommend_apps");

            request.put("terminal_devplat", "android");
            request.put("terminal_sysplat", "android");
            request.put("client_appid", packageName);
            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
            request.put("user_enter", MyApplication.getInstance().settings.getEnterCode());
            request.put("user_mobile", AccountData.getInstance().getBindphonenumber());

            apiResult = sendRequest(ApiUrls.SERVER_URL, "get_recommend_apps", v, request);
            if (null != apiResult.getData()) {
                // 解析推荐应用列表
                if (((JSONObject) apiResult.getData()).has("list")) {
                    JSONArray applist = ((JSONObject) apiResult.getData()).getJSONArray("list");
                    List<AppsRecommendData> list = new ArrayList<AppsRecommendData>();
                    for (int i = 0; i < applist.length(); i++) {
                        list.add(gson.fromJson(applist.getJSONObject(i).toString(),
                            AppsRecommendData.class));
                    }
                    apiResult.setObjects(new Object[] { list });
                }
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * 获取常用应用数据
     */
    public ApiResult fetchUsedApps() {
        // Each entry is converted inside its own try, so an entry that Gson cannot map is logged
        // and skipped while the rest are kept. For example, three entries with the second
        // unmappable give a two-element list. A missing applist key throws in the outer try and
        // leaves the result without objects.
        ApiResult apiResult = new ApiResult();
        try {
            Gson gson = new Gson();
            String v = "1.0";
            JSONObject request = buildRequest(v,"get_user_app_used_record");

            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
            request.put("client_appid", packageName);
            request.put("client_version", DeviceUtil.getVersionName(context));
            request.put("client_plat", "android");
            request.put("user_mobile", AccountData.getInstance().getBindphonenumber());

            apiResult = sendRequest(ApiUrls.SERVER_URL, "get_user_app_used_record", v, request);
            if (null != apiResult.getData()) {
                JSONArray applist = ((JSONObject) apiResult.getData()).getJSONArray("applist");
                List<PersonAppData> list = new ArrayList<PersonAppData>();
                JSONObject appData = null;
                for (int i = 0; i < applist.length(); i++) {
                    appData = applist.getJSONObject(i);
                    try {
                        list.add(gson.fromJson(appData.toString(), PersonAppData.class));
                    }
                    catch (Exception e) {
                        Log.error(e);
                    }
                }
                apiResult.setObjects(new Object[] { list });
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * 获取用户已订购应用数据
     */
    public ApiResult fetchOrderedApps() {
        // The list is read only when data has an applist key, so a reply without it returns the
        // server result with no objects and nothing logged. After Gson maps each entry, param is
        // reassigned using the param, then comm_param, then "" fallback, so that rule decides the
        // final value.
        ApiResult apiResult = new ApiResult();
        try {
            Gson gson = new Gson();
            String v = "1.0";
            JSONObject request = buildRequest(v,"get_user_ordered_apps");

            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
            request.put("user_mobile", AccountData.getInstance().getBindphonenumber());
            request.put("client_appid", packageName);
            request.put("client_version", DeviceUtil.getVersionName(context));
            request.put("terminal_devplat", "android");

            apiResult = sendRequest(ApiUrls.SERVER_URL, "get_user_ordered_apps", v, request);
            if (null != apiResult.getData() && ((JSONObject) apiResult.getData()).has("applist")) {
                JSONArray applist = ((JSONObject) apiResult.getData()).getJSONArray("applist");
                List<PersonAppData> list = new ArrayList<PersonAppData>();
                JSONObject appData = null;
                PersonAppData p_data = null;
                for (int i = 0; i < applist.length(); i++) {
                    appData = applist.getJSONObject(i);
                    p_data = gson.fromJson(appData.toString(), PersonAppData.class);
                    p_data.param = appData.isNull("param") ? (appData.isNull("comm_param") ? ""
                                                                                          : appData.getString("comm_param"))
                                                          : appData.getString("param");
                    list.add(p_data);
                }
                apiResult.setObjects(new Object[] { list });
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * 获取首页分类推荐数据
     */
    public ApiResult fetchMainpageClasses() {
        // Home-page categories are read from classlist and mapped by Gson onto AppClassData. A
        // reply without classlist leaves objects unset without an error.
        ApiResult apiResult = new ApiResult();
        try {
            Gson gson = new Gson();
            String v = "1.0";
            JSONObject request = buildRequest(v,"get_mainpage_recommend_apps");

            request.put("terminal_devplat", "android");
            request.put("client_appid", packageName);
            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));

            apiResult = sendRequest(ApiUrls.SERVER_URL, "get_mainpage_recommend_apps", v, request);
            if (null != apiResult.getData() && ((JSONObject) apiResult.getData()).has("classlist")) {
                JSONArray classlist = ((JSONObject) apiResult.getData()).getJSONArray("classlist");
                List<AppClassData> list = new ArrayList<AppClassData>();
                for (int i = 0; i < classlist.length(); i++) {
                    list.add(gson.fromJson(classlist.getJSONObject(i).toString(), AppClassData.class));
                }
                apiResult.setObjects(new Object[] { list });
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * 上报应用使用记录
     */
    public ApiResult reportAppUse(String clickTime, String appid) {
        // Reports one app launch. clickTime is forwarded exactly as the caller formatted it, and
        // the enter code is sent as appcenter_enter rather than the user_enter key the fetch
        // methods use. The result is whatever sendRequest returns, and failures are logged.
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            JSONObject request = buildRequest(v,"set_app_use_record");

            request.put("user_mobile", AccountData.getInstance().getBindphonenumber());
            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
            request.put("appcenter_enter", MyApplication.getInstance().settings.getEnterCode());
            request.put("client_appid", packageName);
            request.put("click_time", clickTime);
            request.put("appid", appid);
            request.put("duid", DeviceUtil.getDeviceId(context));

            apiResult = sendRequest(ApiUrls.SERVER_URL, "set_app_use_record", v, request);
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    public ApiResult fetchClassCodes() {
        // Fetches class codes with a hand-built envelope and the raw response, like fetchAdImages,
        // but sets the status itself. Empty or unparsable text, or a missing or null status, gives
        // "1".
        JSONObject request = new JSONObject();
        ApiResult apiResult = new ApiResult();
        try {
            String v = "2.0";
            request.put("version", v);
            request.put("id", newRequestId());
            request.put("type", "get_class_code");
            request.put("action", "request");
            request.put("appcenter_code", context.getString(R.string.oncon_appcenter_code));
            request.put("client_appid", packageName);
            request.put("user_mobile", AccountData.getInstance().getBindphonenumber());

            String sResponse = super.sendRawRequest(ApiUrls.SERVER_URL, "get_class_code", v, request);

            if (StringUtil.isEmpty(sResponse)) {
                apiResult.setStatus("1");
            }
            else {
                JSONObject response = JsonUtil.parseObject(sResponse);

                if (null == response) {
                    apiResult.setStatus("1");
                }
                else {
                    if (response.isNull("status")) {
                        apiResult.setStatus("1");
                    }
                    else {
                        // equals compares the stored status object with the String "1", so only a
                        // string "1" takes the failure branch. Every other status value becomes
                        // "0" before data is read.
                        if ("1".equals(response.get("status"))) {
                            apiResult.setStatus("1");
                        }
                        else {
                            apiResult.setStatus("0");

                            // A missing data array throws JSONException, and the catch below
                            // changes the status from "0" to "1". An empty array keeps "0" but
                            // sets no objects.
                            JSONArray datas = response.getJSONArray("data");

                            List<AppClassData> list = new ArrayList<AppClassData>();
                            if (datas.length() > 0) {
                                JSONObject item;
                                AppClassData data;
                                // One timestamp is taken per response and shared by all entries.
                                String upd_time = DateUtil.formatNow("-",":");
                                for (int i = 0; i < datas.length(); i++) {
                                    data = new AppClassData();
                                    item = datas.getJSONObject(i);
                                    // All three keys are required in every entry. One missing key
                                    // fails the whole response with status "1" and discards the
                                    // partial list.
                                    data.code = item.getString("app_class_code");
                                    data.name = item.getString("app_class_name");
                                    data.desc = item.getString("app_class_desc");
                                    data.upd_time = upd_time;

                                    list.add(data);
                                }
                                apiResult.setObjects(new Object[] { list });
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            apiResult.setStatus("1");
        }

        return apiResult;
    }
}
