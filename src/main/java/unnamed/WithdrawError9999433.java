/*
 * Posted by WithdrawThread for code "9999433". It hides the waiting indicator, toasts the server
 * message and reshows the password window without calling onWithdrawDataCallBack.
 */
package unnamed;

import android.widget.Toast;

// 主线程执行的 Runnable 类 - 错误9999433
class WithdrawError9999433 implements Runnable {
    private final WithdrawThread thread;
    private final ApiResult apiResult;

    WithdrawError9999433(WithdrawThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        Toast.makeText(thread.activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
        thread.popWindow.reshow();
    }
}
