package unnamed;

import org.json.JSONObject;

// 主线程执行的 Runnable 类 - 成功处理
class CardPaySuccess implements Runnable {
    private final CardPayThread thread;
    private final ApiResult apiResult;

    CardPaySuccess(CardPayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        // getData() must be non-null here. The result string is stored in cardResultJson, not
        // payResultJson.
        JSONObject jsonObject = (JSONObject) apiResult.getData();
        ResultJson resultJson = new ResultJson();
        resultJson.put("status", "1");
        resultJson.put("resData", JsonUtil.parse(jsonObject.toString()));
        PasswordPopWindow.setCardResult(thread.popWindow, resultJson.toString());
        PasswordPopWindow.getCallback(thread.popWindow).onDataCallBack(resultJson);
    }
}
