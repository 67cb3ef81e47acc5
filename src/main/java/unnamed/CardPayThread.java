/*
 * Runs PayApi.payByCard off the UI thread, using the password and the order fields it reads from
 * the password window at run time. It then posts one runnable to the activity's UI thread to
 * handle the result. Success and each listed error code get their own runnable, and every other
 * outcome goes to CardPayGenericFailure. The fields set in the constructor are the window,
 * activity and password that those runnables read back.
 */
package unnamed;

import android.app.Activity;

// 银行卡支付处理线程
class CardPayThread extends Thread {
    final PasswordPopWindow popWindow;
    final Activity activity;
    final String password;

    CardPayThread(PasswordPopWindow popWindow, Activity activity, String password) {
        this.popWindow = popWindow;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {
        // 在子线程中执行网络请求
        PayApi payApi = new PayApi(activity);
        // payType is read three times. When it is "0", paymentData must be non-null and supplies
        // the bank number, account and card token; any other payType sends "B000" and two empty
        // strings instead.
        ApiResult apiResult = payApi.payByCard(
                PasswordPopWindow.getPayType(popWindow),
                password,
                "0".equals(PasswordPopWindow.getPayType(popWindow)) ? PasswordPopWindow.getPaymentData(popWindow).bankNo : "B000",
                "0".equals(PasswordPopWindow.getPayType(popWindow)) ? PasswordPopWindow.getPaymentData(popWindow).bankAccount : "",
                "0".equals(PasswordPopWindow.getPayType(popWindow)) ? PasswordPopWindow.getPaymentData(popWindow).bankCardToken : "",
                PasswordPopWindow.getOrderToken(popWindow)
        );

        // Codes are checked in this order as exact string matches. A null code matches nothing, so
        // a failure that carries no code ends in CardPayGenericFailure.
        if (apiResult.isSuccess()) {
            // 成功处理
            activity.runOnUiThread(new CardPaySuccess(this, apiResult));
        } else if ("100802".equals(apiResult.getCode())) {
            // 密码错误
            activity.runOnUiThread(new CardWrongPassword(this));
        } else if ("9999600".equals(apiResult.getCode())) {
            // 错误代码处理
            activity.runOnUiThread(new CardPayError9999600(this, apiResult));
        } else if ("9999433".equals(apiResult.getCode())) {
            // 错误代码9999433处理
            activity.runOnUiThread(new CardPayError9999433(this, apiResult));
        } else if ("9999418".equals(apiResult.getCode())) {
            // 错误代码9999418处理
            activity.runOnUiThread(new CardPayError9999418(this, apiResult));
        } else if ("9999417".equals(apiResult.getCode())) {
            // 错误代码9999417处理
            activity.runOnUiThread(new CardPayError9999417(this, apiResult));
        } else if ("9999411".equals(apiResult.getCode())) {
            // 错误代码9999411处理
            activity.runOnUiThread(new CardPayError9999411(this, apiResult));
        } else {
            // 其他错误处理
            activity.runOnUiThread(new CardPayGenericFailure(this, apiResult));
        }
    }
}
