/*
 * Fetches the public key through PayApi.getPublicKey on a worker thread. It posts
 * PublicKeyReceived on success, or PublicKeyFailed otherwise, to the activity's UI thread,
 * carrying the plain password that PublicKeyReceived encrypts.
 */
package unnamed;

import android.app.Activity;

class PublicKeyThread extends Thread {
    final PasswordPopWindow popWindow;
    final Activity activity;
    final String password;

    PublicKeyThread(PasswordPopWindow popWindow, Activity activity, String password) {
        this.popWindow = popWindow;
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {
        PayApi api = new PayApi(activity);
        ApiResult apiResult = api.getPublicKey();
        if (apiResult.isSuccess()) {
            // 在主线程中处理UI操作
            activity.runOnUiThread(new PublicKeyReceived(this, apiResult));
        } else {
            activity.runOnUiThread(new PublicKeyFailed(this));
        }
    }
}
