/*
 * Hides the waiting indicator, toasts the pay_wrong_password string and reopens the password
 * window for another try. Runs on the UI thread for PayThread's code "100802".
 */
package unnamed;

import android.widget.Toast;

import com.ralreno.oncon.R;

class PayWrongPassword implements Runnable {
    private final PayThread thread;

    PayWrongPassword(PayThread thread) {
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
