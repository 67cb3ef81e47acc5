package unnamed;

import org.json.JSONObject;

class PaySuccess implements Runnable {
    private final PayThread thread;
    private final ApiResult apiResult;

    PaySuccess(PayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        // getData() must be non-null here. The result string is kept in payResultJson before
        // onDataCallBack fires.
        JSONObject jsonObject = (JSONObject) apiResult.getData();
        ResultJson resultJson = new ResultJson();
        resultJson.put("status", "1");
        resultJson.put("resData", JsonUtil.parse(jsonObject.toString()));
        PasswordPopWindow.setPayResult(thread.popWindow, resultJson.toString());
        PasswordPopWindow.getCallback(thread.popWindow).onDataCallBack(resultJson);
    }
}
