/*
 * Sends PayApi.pay on a worker thread, using the account from MyApplication's accountData plus the
 * password window's order and bank fields. It then posts one result runnable to the activity's UI
 * thread. Success, the wrong-password code and five other codes each map to a Pay runnable, and
 * the rest go to PayGenericFailure. Results from this path end up in payResultJson.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

class PayThread extends Thread {
    final PasswordPopWindow popWindow;
    final Activity activity;
    final String password;

    PayThread(PasswordPopWindow popWindow, Activity activity, String password) {
        this.popWindow = popWindow;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {
        PayApi payApi = new PayApi(activity);
        // Argument order: account, payType, password, then three bank values from paymentData when
        // payType is "0" (otherwise "B000", "", ""). After those come the window's bankNo,
        // bankAccount, orderToken, an empty string, token and extraToken.
        ApiResult apiResult = payApi.pay(
                MyApplication.getInstance().accountData.getAccount(),
                PasswordPopWindow.getPayType(popWindow),
                password,
                "0".equals(PasswordPopWindow.getPayType(popWindow)) ? PasswordPopWindow.getPaymentData(popWindow).bankNo : "B000",
                "0".equals(PasswordPopWindow.getPayType(popWindow)) ? PasswordPopWindow.getPaymentData(popWindow).bankAccount : "",
                "0".equals(PasswordPopWindow.getPayType(popWindow)) ? PasswordPopWindow.getPaymentData(popWindow).bankCardToken : "",
                PasswordPopWindow.getBankNo(popWindow), PasswordPopWindow.getBankAccount(popWindow),
                PasswordPopWindow.getOrderToken(popWindow), "",
                PasswordPopWindow.getToken(popWindow), PasswordPopWindow.getExtraToken(popWindow)
        );

        // The first match wins, and a null code falls through to PayGenericFailure. Among the code
        // handlers, PayError9999411 is the one that does not reopen the window.
        if (apiResult.isSuccess()) {
            // 成功处理
            activity.runOnUiThread(new PaySuccess(this, apiResult));
        } else if ("100802".equals(apiResult.getCode())) {
            // 密码错误
            activity.runOnUiThread(new PayWrongPassword(this));
        } else if ("9999600".equals(apiResult.getCode())) {
            // 错误代码处理
            activity.runOnUiThread(new PayError9999600(this, apiResult));
        } else if ("9999433".equals(apiResult.getCode())) {
            // 错误代码9999433处理
            activity.runOnUiThread(new PayError9999433(this, apiResult));
        } else if ("9999418".equals(apiResult.getCode())) {
            // 错误代码9999418处理
            activity.runOnUiThread(new PayError9999418(this, apiResult));
        } else if ("9999417".equals(apiResult.getCode())) {
            // 错误代码9999417处理
            activity.runOnUiThread(new PayError9999417(this, apiResult));
        } else if ("9999411".equals(apiResult.getCode())) {
            // 错误代码9999411处理
            activity.runOnUiThread(new PayError9999411(this, apiResult));
        } else {
            // 其他错误处理
            activity.runOnUiThread(new PayGenericFailure(this, apiResult));
        }
    }
}
