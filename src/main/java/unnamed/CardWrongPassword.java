/*
 * Hides the waiting indicator, toasts the pay_wrong_password string and reopens the password
 * window for another try. Runs on the UI thread, where CardPayThread posts it for code "100802".
 */
package unnamed;

import android.widget.Toast;

import com.ralreno.oncon.R;

// 主线程执行的 Runnable 类 - 密码错误
class CardWrongPassword implements Runnable {
    private final CardPayThread thread;

    CardWrongPassword(CardPayThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // 在主线程中安全地操作 UI
        thread.popWindow.hideWaiting();
        Toast.makeText(thread.activity,
                PasswordPopWindow.getContext(thread.popWindow).getResources().getString(R.string.pay_wrong_password),
                Toast.LENGTH_LONG).show();
        thread.popWindow.reshow();
    }
}
