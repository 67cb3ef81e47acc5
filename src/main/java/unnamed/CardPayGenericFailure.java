package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

import org.json.JSONObject;

// 主线程执行的 Runnable 类 - 通用失败处理
class CardPayGenericFailure implements Runnable {
    private final CardPayThread thread;
    private final ApiResult apiResult;

    CardPayGenericFailure(CardPayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        // Shows the server message, or transaction_fail when the message is empty or null.
        Toast.makeText(thread.activity,
                TextUtils.isEmpty(apiResult.getMessage()) ?
                        PasswordPopWindow.getContext(thread.popWindow).getResources().getString(R.string.transaction_fail) :
                        apiResult.getMessage(),
                Toast.LENGTH_LONG).show();

        // Failure data may be absent (no reply from the server); resData is then left out. The
        // status "0" result goes to cardResultJson and onDataCallBack.
        JSONObject jsonObject = (JSONObject) apiResult.getData();
        ResultJson resultJson = new ResultJson();
        resultJson.put("status", "0");
        if (jsonObject != null) {
            resultJson.put("resData", JsonUtil.parse(jsonObject.toString()));
        }
        PasswordPopWindow.setCardResult(thread.popWindow, resultJson.toString());
        PasswordPopWindow.getCallback(thread.popWindow).onDataCallBack(resultJson);
    }
}
