/*
 * Handles on the UI thread any PayThread failure without a dedicated code. It hides the waiting
 * indicator, toasts a message, stores a status "0" result in payResultJson and then reports it to
 * onDataCallBack.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

import org.json.JSONObject;

class PayGenericFailure implements Runnable {
    private final PayThread thread;
    private final ApiResult apiResult;

    PayGenericFailure(PayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        // A non-empty server message replaces the transaction_fail text. The two are not combined
        // here, unlike in the window's AsyncTask paths.
        Toast.makeText(thread.activity,
                TextUtils.isEmpty(apiResult.getMessage()) ?
                        PasswordPopWindow.getContext(thread.popWindow).getResources().getString(R.string.transaction_fail) :
                        apiResult.getMessage(),
                Toast.LENGTH_LONG).show();

        // getData() must return a JSONObject or null; any other type throws ClassCastException.
        JSONObject jsonObject = (JSONObject) apiResult.getData();
        ResultJson resultJson = new ResultJson();
        resultJson.put("status", "0");
        // Failure data may be absent. resData is then left out, and status "0" still reaches
        // onDataCallBack through payResultJson.
        if (jsonObject != null) {
            resultJson.put("resData", JsonUtil.parse(jsonObject.toString()));
        }
        PasswordPopWindow.setPayResult(thread.popWindow, resultJson.toString());
        PasswordPopWindow.getCallback(thread.popWindow).onDataCallBack(resultJson);
    }
}
