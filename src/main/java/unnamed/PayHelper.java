/*
 * Wraps one reusable LoadingDialog for a pay screen and runs a card payment through WalletPayTask.
 * payWithCard shows a progress dialog that cannot be cancelled and builds a PublicKeyRequest from
 * the card and the typed password. When the task returns a result, it hides the progress and shows
 * a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * Progress for the app's pay pages, and payment with a saved card, which reports its own result.
 */
public class PayHelper {

    private final Context context;
    private LoadingDialog dialog;

    public PayHelper(Context context) {
        this.context = context;
    }

    public void showProgress(int messageId, boolean cancelable) {
        if (dialog == null) {
            // The context is cast to Activity here, so it must be one. The dialog is created once
            // and then reused.
            dialog = new LoadingDialog((Activity) context);
        }
        // A dialog that is already showing keeps its message and cancelable flag, so a second call
        // does not change or restart it.
        if (!dialog.isShowing()) {
            dialog.setCancelable(cancelable);
            dialog.setMessageId(messageId);
            dialog.show();
        }
    }

    public void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Pays the card's order by card and toasts the outcome. */
    public void payWithCard(CardInfo card, String password, String bankCardToken) {
        showProgress(R.string.wait, false);
        PublicKeyRequest order = new PublicKeyRequest(card.payType, card.orderToken, card.bankNo, card.cardNo,
                bankCardToken);
        order.setPassword(password);
        new WalletPayTask(context, new WalletPayTask.WalletPayCallback() {
            @Override
            public void onResult(ApiResult result) {
                hideProgress();
                // On failure the server's message is added after a colon, giving the fail text,
                // then ":", then the message. An empty message leaves only the fail text.
                String message = result.isSuccess() ? context.getString(R.string.pay_success)
                        : context.getString(R.string.transaction_fail)
                        + (TextUtils.isEmpty(result.getMessage()) ? "" : ":" + result.getMessage());
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }).execute(order);
    }
}
