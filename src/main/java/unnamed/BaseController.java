/*
 * Gives the screen controllers a shared base. It keeps the context, calls the initCache and onInit
 * hooks from its constructor, and shows toasts, alerts and one reusable progress dialog. Result
 * and error toasts join an action name with the app's success or fail strings.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * Base of the controllers behind the screens: the context, life-cycle hooks, toasts and one
 * progress dialog.
 */
public class BaseController {

    public Context context;

    private ProgressDialog progressDialog;

    public BaseController(Context context) {
        // initCache and then onInit run inside this constructor, before a subclass's field
        // initializers and constructor body, so overrides must not rely on those fields.
        this.context = context;
        initCache();
        onInit();
    }

    public void onInit() {
    }

    public void initCache() {
    }

    public void onStop() {
    }

    public void onRelease() {
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(context.getString(resId));
    }

    public void showTip(int resId) {
        showToast(resId);
    }

    public void showInfo(String text) {
        showToast(text);
    }

    /** A failed action: its name and the server's message, when there is one. */
    public void showError(String action, String message) {
        // For example, action "Save" with message "timeout" shows "Save", then the fail string,
        // then ": timeout". A null or empty message drops the suffix.
        showToast(message == null || message.isEmpty() ? action + context.getString(R.string.fail)
                : action + context.getString(R.string.fail) + ": " + message);
    }

    /** The outcome of an action: its name followed by success or the failure. */
    public void showResult(String action, ApiResult result) {
        if (result != null && result.isSuccess()) {
            showToast(action + context.getString(R.string.success));
        } else {
            // A null result, such as the one ApiUrls.call returns after cancel, counts as a
            // failure with no message.
            showError(action, result == null ? null : result.getMessage());
        }
    }

    public void showProgress(int messageId, boolean cancelable) {
        // Only an Activity that is not finishing can host the dialog; otherwise nothing is shown.
        // One dialog is reused, so a second call replaces its message.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(context.getString(messageId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showError(String message) {
        showToast(message);
    }

    public void showAlert(int messageId) {
        new android.app.AlertDialog.Builder(context).setMessage(messageId)
                .setPositiveButton(R.string.confirm, null).show();
    }
}
