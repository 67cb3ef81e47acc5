/*
 * Sends the request that starts a video conference call from the bound account's phone number to a
 * given number. invokeVideoConference chooses between two request builders by a global config
 * value. Both builders fill the same JSON fields from the account, the arguments and the app
 * package name, and post to the same URL. Any exception while building or sending is logged and a
 * freshly created ApiResult is returned instead.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONObject;

public class VideoConferenceRequest extends BaseApiService {

    public VideoConferenceRequest(Context context) {
        super(context);
    }

    public ApiResult callVideoConference(String mobile,String conference,String entercode) {
        ApiResult apiResult = new ApiResult();
        try {
            // Uses the instance version field, set to 1.0 below, and names the request
            // video_conference when sending.
            JSONObject content = createRequestBody(version, "put_videomeeting_mng");
            content.put("callermobile", AccountData.getInstance().getBindphonenumber());
            content.put("calledmobile", mobile);
            content.put("conferencename", conference);
            content.put("appid",context.getPackageName());
            content.put("entercode", entercode);
            apiResult = sendRequest( ApiUrls.videoConferenceUrl, "video_conference", version, content);
        } catch (Exception e) {
            Log.e(e);
        }

        return apiResult;
    }

    // Version "2.0" of the interface also carries the meeting id
    public ApiResult invokeVideoConference(String mobile,String conference,String entercode,String meetingId) {
        // Only the exact string 2.0 selects the meeting-id form; any other value, including null,
        // falls back and meetingId is not sent.
        if("2.0".equals(AppConfig.versionOneStr)){
            return callVideoConferenceWithId(mobile,conference,entercode,meetingId);
        }else{
            return callVideoConference(mobile,conference,entercode);
        }
    }

    public ApiResult callVideoConferenceWithId(String mobile,String conference,String entercode,String meetingId) {
        ApiResult apiResult = new ApiResult();
        try {
            // The version is fixed at 2.0 here rather than taken from the field, and the request
            // is sent under the name put_videomeeting_mng.
            JSONObject content = createRequestBody("2.0", "put_videomeeting_mng");
            content.put("callermobile", AccountData.getInstance().getBindphonenumber());
            content.put("calledmobile", mobile);
            content.put("conferencename", conference);
            content.put("appid",context.getPackageName());
            content.put("entercode", entercode);
            content.put("meetingId",meetingId);
            apiResult = sendRequest( ApiUrls.videoConferenceUrl, "put_videomeeting_mng", "2.0", content);
        } catch (Exception e) {
            Log.e(e);
        }

        return apiResult;
    }
    public String version = "1.0";


}
