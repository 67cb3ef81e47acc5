package unnamed;

import org.json.JSONObject;

// 主线程执行的 Runnable 类 - 成功处理
class WithdrawSuccess implements Runnable {
    private final WithdrawThread thread;
    private final ApiResult apiResult;

    WithdrawSuccess(WithdrawThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();

        // 支付成功
        JSONObject jsonObject = (JSONObject) apiResult.getData();
        // getData() must be a non-null JSONObject here. The result is kept in withdrawResultJson
        // before the callback fires.
        ResultJson resultJson = new ResultJson();
        resultJson.put("status", "1");
        resultJson.put("resData", JsonUtil.parse(jsonObject.toString()));
        PasswordPopWindow.setWithdrawResult(thread.popWindow, resultJson.toString());
        PasswordPopWindow.getCallback(thread.popWindow).onWithdrawDataCallBack(resultJson);
    }
}
