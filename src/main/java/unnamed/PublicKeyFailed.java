/*
 * Runs on the UI thread when the public key request fails. It hides the waiting indicator and
 * toasts the fail string; the window stays closed, no callback fires and the entered password is
 * dropped.
 */
package unnamed;

import android.widget.Toast;

import com.ralreno.oncon.R;

// 主线程执行的 Runnable 类 - 获取公钥失败
class PublicKeyFailed implements Runnable {
    private final PublicKeyThread thread;

    PublicKeyFailed(PublicKeyThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        Toast.makeText(thread.activity,
                PasswordPopWindow.getContext(thread.popWindow).getResources().getString(R.string.fail),
                Toast.LENGTH_LONG).show();
    }
}
