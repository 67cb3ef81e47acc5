/*
 * Queries platform-level data: tips for a scene, a name and value configuration, and the sha256
 * string for this app version's install package. Each method adds its own fields to a request from
 * the inherited buildRequest and sends it to ApiUrls.SERVER_URL under a matching type and version.
 * On a successful result it attaches the parsed Java values to that result. Exceptions are logged,
 * and the ApiResult held at that moment is returned.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.TipData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformApi extends BaseApiService {

    public PlatformApi(Context context) {
        super(context);
    }

    /**
     * 获取场景小贴士 参数： caseType
     */
    public ApiResult fetchTipsByCase(String tipcase) {
        // The request is built before the check, but nothing is sent when tipcase is null or
        // empty; status "1" is returned at once.
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            JSONObject reqeust = buildRequest(v,"query_tip_list_by_case");

            if (TextUtils.isEmpty(tipcase)) {
                apiResult.setStatus("1");
                return apiResult;
            }
            else {
                reqeust.put("caseType", tipcase);
            }

            apiResult = sendRequest(ApiUrls.SERVER_URL, "query_tip_list_by_case", v, reqeust);
            if (apiResult.isSuccess()) {
                List<TipData> dataList = new ArrayList<TipData>();
                JSONObject reply = (JSONObject) apiResult.getData();
                // The raw reply is saved before data is replaced by dataList, and the list is
                // filled afterwards through the same reference, so the caller receives the
                // populated List<TipData>. If datas is missing, the thrown exception leaves data
                // as the empty list.
                apiResult.setData(dataList);

                JSONArray mDatas = reply.getJSONArray("datas");
                if (null != mDatas && mDatas.length() > 0) {
                    int size = mDatas.length();
                    for (int i = 0; i < size; i++) {
                        TipData data = new TipData();
                        data.parseFromJson(mDatas.getJSONObject(i));
                        dataList.add(data);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * On success, the result's object is a Map from each datas entry's name to its value. The map
     * is attached before it is filled, so an error partway keeps the entries already added.
     * Entries whose name or value is absent, null or empty are skipped, and a repeated name keeps
     * the last value: [{name:a,value:1},{name:a,value:2}] gives {a=2}.
     */
    public ApiResult fetchPlatformConfig() {
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            JSONObject reqeust = buildRequest(v,"queryPlatformConfig");

            reqeust.put("appId", context.getPackageName());
            apiResult = sendRequest(ApiUrls.SERVER_URL, "queryPlatformConfig", v, reqeust);
            if (apiResult.isSuccess()) {
                Map<String, String> dataMap = new HashMap<String, String>();
                apiResult.setObject(dataMap);

                JSONArray mDatas = ((JSONObject) apiResult.getData()).getJSONArray("datas");
                if (null != mDatas && mDatas.length() > 0) {
                    int size = mDatas.length();
                    JSONObject data;
                    String name;
                    String value;
                    for (int i = 0; i < size; i++) {
                        data = mDatas.getJSONObject(i);
                        name = data.has("name") && !data.isNull("name") ? data.getString("name")
                                                                       : "";
                        value = data.has("value") && !data.isNull("value") ? data.getString("value")
                                                                          : "";
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                            dataMap.put(name, value);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }

    /**
     * Sends the package name and AppConfig.appVersion and, on success, stores the reply's sha256
     * string as the result's object. A reply without sha256 throws; the error is logged and the
     * object stays unset.
     */
    public ApiResult fetchInstallPkgSha() {
        ApiResult apiResult = new ApiResult();
        try {
            String v = "1.0";
            JSONObject reqeust = buildRequest(v,"query_installpkg_info");

            reqeust.put("appId", context.getPackageName());
            reqeust.put("appVersion", AppConfig.appVersion);
            apiResult = sendRequest(ApiUrls.SERVER_URL, "query_installpkg_info", v, reqeust);
            if (apiResult.isSuccess()) {
                String sha256 = ((JSONObject) apiResult.getData()).getString("sha256");
                apiResult.setObject(sha256);
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        return apiResult;
    }
}
