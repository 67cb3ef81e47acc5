/*
 * Calls PayApi.withdraw on a worker thread, using the account from MyApplication and the withdraw
 * fields set by setPayParams, then posts one Withdraw runnable to the UI thread. Failures with
 * listed codes toast a message and reopen the window. Successes and all other failures build a
 * ResultJson for withdrawResultJson and onWithdrawDataCallBack.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.application.MyApplication;

// 取现支付线程
class WithdrawThread extends Thread {
    final PasswordPopWindow popWindow;
    final Activity activity;
    final String password;

    WithdrawThread(PasswordPopWindow popWindow, Activity activity, String password) {
        this.popWindow = popWindow;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {
        PayApi payApi = new PayApi(activity);
        // Unlike PayThread, this call sends no bank or paymentData values, so this thread does not
        // need paymentData. orderNo, cardNo and amount come straight from the window.
        ApiResult apiResult = payApi.withdraw(
                MyApplication.getInstance().accountData.getAccount(),
                PasswordPopWindow.getPayType(popWindow),
                password,
                PasswordPopWindow.getOrderToken(popWindow),
                PasswordPopWindow.getOrderNo(popWindow),
                PasswordPopWindow.getCardNo(popWindow),
                PasswordPopWindow.getAmount(popWindow)
        );

        // Codes are matched as exact strings in this order, and a null or unlisted code reaches
        // WithdrawGenericFailure. Here "9999411" also reopens the window, unlike on the pay path.
        if (apiResult.isSuccess()) {
            // 成功处理 - 切换到主线程
            activity.runOnUiThread(new WithdrawSuccess(this, apiResult));
        } else if ("100802".equals(apiResult.getCode())) {
            // 密码错误 - 切换到主线程
            activity.runOnUiThread(new WithdrawWrongPassword(this));
        } else if ("9999600".equals(apiResult.getCode())) {
            // 错误代码9999600处理 - 切换到主线程
            activity.runOnUiThread(new WithdrawError9999600(this, apiResult));
        } else if ("9999433".equals(apiResult.getCode())) {
            // 错误代码9999433处理 - 切换到主线程
            activity.runOnUiThread(new WithdrawError9999433(this, apiResult));
        } else if ("9999418".equals(apiResult.getCode())) {
            // 错误代码9999418处理 - 切换到主线程
            activity.runOnUiThread(new WithdrawError9999418(this, apiResult));
        } else if ("9999417".equals(apiResult.getCode())) {
            // 错误代码9999417处理 - 切换到主线程
            activity.runOnUiThread(new WithdrawError9999417(this, apiResult));
        } else if ("9999411".equals(apiResult.getCode())) {
            // 错误代码9999411处理 - 切换到主线程
            activity.runOnUiThread(new WithdrawError9999411(this, apiResult));
        } else {
            // 其他错误处理 - 切换到主线程
            activity.runOnUiThread(new WithdrawGenericFailure(this, apiResult));
        }
    }
}
