package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Pays a prepared order by card on a worker thread; the result comes back on the UI thread.
 */
public class WalletPayTask extends AsyncTask<PublicKeyRequest, Integer, ApiResult> {

    public interface WalletPayCallback {
        void onResult(ApiResult result);
    }

    private final Context context;
    private final WalletPayCallback callback;

    public WalletPayTask(Context context, WalletPayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ApiResult doInBackground(PublicKeyRequest... orders) {
        PublicKeyRequest order = orders[0];
        return new PayApi(context).payByCard(order.payType, order.password, order.bankNo, order.bankAccount,
                order.bankCardToken, order.orderToken);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        callback.onResult(result);
    }
}
