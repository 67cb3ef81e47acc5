/*
 * Hides the waiting indicator, toasts the server message and reopens the password window. Runs on
 * the UI thread, where PayThread posts it for code "9999417".
 */
package unnamed;

import android.widget.Toast;

class PayError9999417 implements Runnable {
    private final PayThread thread;
    private final ApiResult apiResult;

    PayError9999417(PayThread thread, ApiResult apiResult) {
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
