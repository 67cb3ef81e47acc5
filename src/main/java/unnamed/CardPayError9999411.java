/*
 * Hides the waiting indicator, toasts the server message and reopens the password window at its
 * cached position. Runs on the UI thread, where CardPayThread posts it for code "9999411"; it
 * stores no result and fires no callback.
 */
package unnamed;

import android.widget.Toast;

// 主线程执行的 Runnable 类 - 错误9999411
class CardPayError9999411 implements Runnable {
    private final CardPayThread thread;
    private final ApiResult apiResult;

    CardPayError9999411(CardPayThread thread, ApiResult apiResult) {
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
