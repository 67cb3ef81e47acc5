package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

/**
 * Enters conferences from the home: by conference number (joined numbers go into the history) or
 * by conference id. The backend is asked how this user joins, then the conference screen opens.
 */
public class ConfJoinHelper {

    public static final int MAX_RECORDS = 5;

    public final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ConfJoinHelper(Context context) {
        this.context = context;
    }

    /** Looks the number up, keeps it in the history and enters the conference. */
    public void joinByNumber(final String confPass, final String referer) {
        new Thread(() -> {
            ConfApi api = new ConfApi(context);
            ApiResult result = api.queryConfIdByPass(confPass);
            if (!result.isSuccess() || !(result.getData() instanceof String)) {
                fail(result);
                return;
            }
            ConfInfo conf = new ConfInfo();
            conf.confId = (String) result.getData();
            api.getConfInfo(conf);
            conf.confPass = confPass;
            conf.confName = conf.confSubject;
            main.post(() -> new ConfRecordStore(context).saveConfRecord(context, conf, MAX_RECORDS));
            enter(api, conf.confId, false, referer);
        }).start();
    }

    /** Enters the conference with this id; cameraOpen asks to join with the camera on. */
    public void startConf(final String confId, final boolean cameraOpen, final String referer) {
        new Thread(() -> enter(new ConfApi(context), confId, cameraOpen, referer)).start();
    }

    private void enter(ConfApi api, String confId, boolean cameraOpen, String referer) {
        ApiResult mode = api.queryUserLiveMode(confId, cameraOpen, referer);
        if (!mode.isSuccess() || !(mode.getData() instanceof ConfInfo)) {
            fail(mode);
            return;
        }
        final ConfInfo conf = (ConfInfo) mode.getData();
        conf.confId = confId;
        final String key = "3*" + confId + "*" + AccountData.getInstance().getBindphonenumber();
        main.post(() -> ConfNotifier.enterConf((Activity) context, key, conf, true));
    }

    private void fail(ApiResult result) {
        Log.d("ConfJoinHelper", "join failed: " + result.getStatus());
        main.post(() -> Toast.makeText(context, TextUtils.isEmpty(result.getMessage())
                ? context.getString(R.string.app_conf_user_live_mode_query_fail) : result.getMessage(),
                Toast.LENGTH_SHORT).show());
    }
}
