package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.ralreno.oncon.application.MyApplication;

/**
 * Pays a prepared order from the bank account on a worker thread; the result comes back on the UI
 * thread.
 */
public class CardPayTask extends AsyncTask<BankPayTask, Integer, ApiResult> {

    public interface CardPayCallback {
        void onResult(ApiResult result);
    }

    private final Context context;
    private final CardPayCallback callback;

    public CardPayTask(Context context, CardPayCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected ApiResult doInBackground(BankPayTask... orders) {
        BankPayTask order = orders[0];
        return new PayApi(context).pay(MyApplication.getInstance().accountData.getAccount(), order.payType,
                order.password, "B000", "", "", "", "", order.orderToken, "", "", "");
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        callback.onResult(result);
    }
}
