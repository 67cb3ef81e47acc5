/*
 * Runs on the UI thread after PayThread gets code "9999411". It hides the waiting indicator and
 * toasts the server message, but leaves the password window closed and fires no callback.
 */
package unnamed;

import android.widget.Toast;

class PayError9999411 implements Runnable {
    private final PayThread thread;
    private final ApiResult apiResult;

    PayError9999411(PayThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        Toast.makeText(thread.activity, apiResult.getMessage(), Toast.LENGTH_LONG).show();
    }
}
