/*
 * Collects a payment password in a full-screen bottom popup and routes it to one of several pay or
 * withdraw flows. Callers fill the order fields first through setPayParams, setPaymentInfo or
 * setPaymentDetails and the task setters, because worker threads read them later through the
 * static getters. Entering a password dismisses the window and dispatches on
 * AppConfig.encryptPayPassword, withdrawMode, payMode and whichever task is set; the threads and
 * AsyncTasks make the request off the UI thread. Outcomes reach PayCallback and one of three
 * result fields, while some failure codes call reshow, which needs the position cached by
 * showAtLocation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.data.PaymentData;

import org.json.JSONObject;

import rokudol.com.pswtext.PswText;

public class PasswordPopWindow extends PopupWindow {
    /**
     * Receives every outcome. The worker runnables look it up through getCallback when they
     * finish, so replacing it mid-request redirects the pending result.
     */
    public PayCallback callback;
    public View contentView;
    public PswText passwordView;
    public ImageView closeButton;

    /**
     * Set by the constructor. When true, the close button and the password input use the withdraw
     * flow and onWithdrawDataCallBack instead of the pay flow.
     */
    public boolean withdrawMode;
    public Context context;
    /**
     * Used only when context is neither BaseActivity nor FragmentBaseActivity. showWaiting
     * replaces it when given a different activity, and hideWaiting sets it to null after
     * dismissing it.
     */
    public LoadingDialog loadingDialog;

    /**
     * Passed to payHelper.payWithCard when payMode is "0"; setPaymentDetails changes it only for a
     * non-null argument.
     */
    public CardInfo cardInfo;
    /**
     * When this equals "0", the threads take bank number, account and card token from paymentData,
     * which must then be non-null; any other value sends "B000" and empty strings.
     */
    public String payType;
    public String orderToken;
    public String orderNo;
    public String cardNo;
    public String amount;

    /**
     * Chooses the pay path in the input callback and in PublicKeyReceived: "1" starts PayThread,
     * "2" starts CardPayThread, "0" calls payHelper, and anything else falls back to the task
     * fields.
     */
    public String payMode;
    /**
     * PayThread sends these as the last two arguments of PayApi.pay; setPaymentInfo sets both to
     * empty strings.
     */
    public String token;
    public String extraToken;

    /**
     * PayThread sends these after the bank fields it derives from paymentData.
     */
    public String bankNo;
    public String bankAccount;

    public PayHelper payHelper;
    public PaymentData paymentData;
    /**
     * Fallback selectors when payMode matches none of "0", "1" and "2". A non-null bankPayTask
     * wins and leads to payByWallet; otherwise a non-null publicKeyTask leads to payByCardAsync.
     * Each task receives the password before execute.
     */
    public BankPayTask bankPayTask;
    public PublicKeyRequest publicKeyTask;

    // 缓存showAtLocation参数用于重新展示
    public View anchorView;
    /**
     * Saved on each showAtLocation call; reshow does nothing while anchorView is still null.
     */
    public int gravity, posX, posY;
    /**
     * Last results: withdrawResultJson from withdraw, payResultJson from PayThread and the async
     * paths, cardResultJson from CardPayThread.
     */
    public String withdrawResultJson;
    public String payResultJson;
    public String cardResultJson;

    // 支付回调接口
    public interface PayCallback {

        /**
         * Gets pay results as ResultJson: status "1" on success or "0" on failure, plus "resData"
         * when the server returned data.
         */
        void onDataCallBack(ResultJson result);

        /**
         * Gets withdraw results, the status "2" cancel result in withdraw mode, and status "0"
         * when withdraw or fetchPublicKey fails to start.
         */
        void onWithdrawDataCallBack(ResultJson result);

        /**
         * Gets the status "2" cancel result when the close button is pressed outside withdraw
         * mode; the back key calls no callback.
         */
        void onClose(ResultJson result);
    }

    /**
     * Must run on a thread with a Looper, because showKeyboard creates a Handler on that thread.
     * The focus and keyboard request is queued for 200 ms later, giving the caller time to show
     * the window first.
     */
    public PasswordPopWindow(Context context, PayCallback callback, boolean withdrawMode) {
        super(context);
        this.context = context;
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bottom_password_popwindow, null);
        closeButton = contentView.findViewById(R.id.pay_title_close);
        passwordView = contentView.findViewById(R.id.password_view);
        this.callback = callback;
        setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus on the window and on contentView lets PswText take input and lets contentView's
        // key listener see the back key.
        setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(null);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        payHelper = new PayHelper(context);
        this.withdrawMode = withdrawMode;
        showKeyboard();
        // 关闭按钮: 取现模式走取现回调, 否则走关闭回调
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // withdrawMode is read at click time, and both branches send a freshly built
                // status "2" result.
                if (PasswordPopWindow.this.withdrawMode) {
                    callback.onWithdrawDataCallBack(getCancelResult(PasswordPopWindow.this));
                } else {
                    callback.onClose(getCancelResult(PasswordPopWindow.this));
                }
                // The window is dismissed after the callback, so the listener runs while the
                // window is still showing.
                dismiss();
            }
        });
        // 密码输入完成后按支付方式分发
        passwordView.setInputCallBack(new PswText.b() {
            @Override
            public void a(String password) {
                // The window closes before any request starts; handlers for some failure codes
                // bring it back with reshow.
                dismiss();
                // Encryption is checked first, so every path gets the encrypted password through
                // PublicKeyReceived. Example: with the flag off, withdrawMode false, payMode null,
                // bankPayTask null and publicKeyTask set, the input goes to payByCardAsync. If
                // nothing matches, no request runs.
                if (AppConfig.encryptPayPassword) {
                    fetchPublicKey(password);
                } else if (PasswordPopWindow.this.withdrawMode) {
                    withdraw(password);
                } else if ("1".equals(getPayMode(PasswordPopWindow.this))) {
                    payByBankAccount(password);
                } else if ("2".equals(getPayMode(PasswordPopWindow.this))) {
                    payByBankCard(password);
                } else if ("0".equals(getPayMode(PasswordPopWindow.this))) {
                    // The card token is sent only when payType is "0", and paymentData must then
                    // be non-null.
                    payHelper.payWithCard(getCardInfo(PasswordPopWindow.this), password,
                            "0".equals(getPayType(PasswordPopWindow.this))
                                    ? getPaymentData(PasswordPopWindow.this).bankCardToken : "");
                } else if (getBankPayTask(PasswordPopWindow.this) != null) {
                    payByWallet(password);
                } else if (getPublicKeyTask(PasswordPopWindow.this) != null) {
                    payByCardAsync(password);
                }
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Back dismisses the window without any callback; returning false leaves the event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    // 供回调线程访问成员的静态方法
    public static ResultJson getCancelResult(PasswordPopWindow window) {
        // Builds a new status "2" result on each call, so a caller can keep or change it.
        return window.buildCancelResult();
    }

    public static String getPayMode(PasswordPopWindow window) {
        return window.payMode;
    }

    public static String getOrderNo(PasswordPopWindow window) {
        return window.orderNo;
    }

    public static String getCardNo(PasswordPopWindow window) {
        return window.cardNo;
    }

    public static String getAmount(PasswordPopWindow window) {
        return window.amount;
    }

    public static PayCallback getCallback(PasswordPopWindow window) {
        return window.callback;
    }

    public static String getBankNo(PasswordPopWindow window) {
        return window.bankNo;
    }

    public static String getBankAccount(PasswordPopWindow window) {
        return window.bankAccount;
    }

    public static String getToken(PasswordPopWindow window) {
        return window.token;
    }

    public static String getExtraToken(PasswordPopWindow window) {
        return window.extraToken;
    }

    public static CardInfo getCardInfo(PasswordPopWindow window) {
        return window.cardInfo;
    }

    public static String getPayType(PasswordPopWindow window) {
        return window.payType;
    }

    public static PaymentData getPaymentData(PasswordPopWindow window) {
        return window.paymentData;
    }

    public static BankPayTask getBankPayTask(PasswordPopWindow window) {
        return window.bankPayTask;
    }

    public static PublicKeyRequest getPublicKeyTask(PasswordPopWindow window) {
        return window.publicKeyTask;
    }

    public static PswText getPswText(PasswordPopWindow window) {
        return window.passwordView;
    }

    public static Context getContext(PasswordPopWindow window) {
        return window.context;
    }

    public static String getOrderToken(PasswordPopWindow window) {
        return window.orderToken;
    }

    /**
     * The three setters store a result JSON string and return what they stored; the worker
     * runnables call them just before the matching callback.
     */
    public static String setWithdrawResult(PasswordPopWindow window, String value) {
        return window.withdrawResultJson = value;
    }

    public static String setPayResult(PasswordPopWindow window, String value) {
        return window.payResultJson = value;
    }

    public static String setCardResult(PasswordPopWindow window, String value) {
        return window.cardResultJson = value;
    }

    // 延迟弹出软键盘
    private void showKeyboard() {
        // new Handler() binds to the calling thread's Looper, so the focus request runs on that
        // thread 200 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getPswText(PasswordPopWindow.this).requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext(PasswordPopWindow.this).getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state instead of forcing it open, so a
                // keyboard already showing would be hidden.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * context must be an Activity; a failed cast throws ClassCastException, which the
     * JsonException catch does not handle. The waiting dialog cannot be cancelled, and the outcome
     * arrives through the CardPay runnables into cardResultJson.
     */
    public void payByBankCard(String password) {
        try {
            Activity activity = (Activity) context;
            showWaiting(activity, R.string.wait, false);
            new CardPayThread(this, activity, password).start();
        } catch (JsonException e) {
            e.printStackTrace();
            // A JsonException here is reported as a status "0" result through onDataCallBack.
            callback.onDataCallBack(buildFailResult());
        }
    }

    /**
     * Starts PayThread, which reads payType, paymentData, bankNo, bankAccount, orderToken, token
     * and extraToken. The result JSON is stored in payResultJson.
     */
    public void payByBankAccount(String password) {
        try {
            Activity activity = (Activity) context;
            showWaiting(activity, R.string.wait, false);
            new PayThread(this, activity, password).start();
        } catch (JsonException e) {
            e.printStackTrace();
            callback.onDataCallBack(buildFailResult());
        }
    }

    /**
     * If put throws, the exception is printed and the result is returned without a status.
     */
    private ResultJson buildCancelResult() {
        ResultJson cancelResult = new ResultJson();
        try {
            cancelResult.put("status", "2");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return cancelResult;
    }

    /**
     * Sets the fields that WithdrawThread sends; the token argument is stored as orderToken.
     */
    public void setPayParams(String type, String token, String orderNo, String cardNo, String amount) {
        this.payType = type;
        this.orderToken = token;
        this.orderNo = orderNo;
        this.cardNo = cardNo;
        this.amount = amount;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        this.anchorView = parent;
        this.gravity = gravity;
        this.posX = x;
        this.posY = y;
        super.showAtLocation(parent, gravity, x, y);
    }

    public void reshow() {
        // Without an earlier showAtLocation there is nowhere to reopen the window, so nothing
        // happens.
        if (anchorView == null) {
            return;
        }
        try {
            // Goes through the override, which caches the same values again. Any Throwable from
            // reopening, the PswText call or the keyboard request is logged and swallowed.
            showAtLocation(anchorView, gravity, posX, posY);
            passwordView.a();
            showKeyboard();
        } catch (Throwable e) {
            Log.logError(e);
        }
    }

    /**
     * Starts WithdrawThread. The result JSON is stored in withdrawResultJson.
     */
    public void withdraw(String password) {
        try {
            Activity activity = (Activity) context;
            showWaiting(activity, R.string.wait, false);
            new WithdrawThread(this, activity, password).start();
        } catch (JsonException e) {
            e.printStackTrace();
            // A withdrawal that fails to start is reported to onWithdrawDataCallBack, the same
            // callback that receives withdraw results.
            callback.onWithdrawDataCallBack(buildFailResult());
        }
    }

    /**
     * Runs WalletPayTask on publicKeyTask, which must be non-null. The same task object is reused,
     * and its password is overwritten on each call; results are stored in payResultJson.
     */
    public void payByCardAsync(String password) {
        try {
            Activity activity = (Activity) context;
            showWaiting(activity, R.string.wait, false);
            AsyncTask<PublicKeyRequest, Integer, ApiResult> mWalletPayTask = new WalletPayTask(context, new WalletPayTask.WalletPayCallback() {

                @Override
                public void onResult(ApiResult result) {
                    hideWaiting();
                    // Success expects getData() to be a non-null JSONObject; resData holds a
                    // parsed copy of it.
                    if (result.isSuccess()) {
                        JSONObject json = ((JSONObject) result.getData());
                        ResultJson resultJson = new ResultJson();
                        resultJson.put("status", "1");
                        resultJson.put("resData", JsonUtil.parse(json.toString()));

                        setPayResult(PasswordPopWindow.this, resultJson.toString());
                        getCallback(PasswordPopWindow.this).onDataCallBack(resultJson);
                    } else {
                        // Both "100802" and "202407t" show the wrong-password text and reopen the
                        // window; payByWallet matches only "100802".
                        if ("100802".equals(result.getCode()) || "202407t".equals(result.getCode())) {
                            Toast.makeText(activity, getContext(PasswordPopWindow.this).getResources().getString(R.string.pay_wrong_password),
                                    Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999600".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999433".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999418".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999417".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999411".equals(result.getCode())) {
                            // This code toasts the message but leaves the window closed and calls
                            // back nothing.
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            // Example: a message "timeout" produces the transaction_fail text
                            // followed by ":timeout"; an empty or null message produces the
                            // transaction_fail text alone.
                            Toast.makeText(activity,
                                    getContext(PasswordPopWindow.this).getResources().getString(R.string.transaction_fail) + (TextUtils.isEmpty(result.getMessage()) ? "" : (":" + result.getMessage())),
                                    Toast.LENGTH_LONG).show();
                            JSONObject json = ((JSONObject) result.getData());
                            ResultJson resultJson = new ResultJson();
                            resultJson.put("status", "0");
                            // resData is added only when the failure carried data; the status "0"
                            // result goes out either way.
                            if (json != null) {
                                resultJson.put("resData", JsonUtil.parse(json.toString()));
                            }

                            setPayResult(PasswordPopWindow.this, resultJson.toString());
                            getCallback(PasswordPopWindow.this).onDataCallBack(resultJson);
                        }
                    }
                }
            });
            // The password travels on the shared publicKeyTask. AsyncTask.execute has to be called
            // on the UI thread.
            publicKeyTask.setPassword(password);
            mWalletPayTask.execute(publicKeyTask);
        } catch (JsonException e) {
            // A failure to start is logged and reported to onDataCallBack as status "0".
            Log.logError(e);
            callback.onDataCallBack(buildFailResult());
        }
    }

    /**
     * Built like buildCancelResult but with status "0"; a failed put leaves the status out.
     */
    private ResultJson buildFailResult() {
        ResultJson failureResult = new ResultJson();
        try {
            failureResult.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return failureResult;
    }

    private ResultJson buildSuccessResult() {
        ResultJson successResult = new ResultJson();
        try {
            successResult.put("status", "1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return successResult;
    }

    /**
     * Passes orderNo, cardNo and amount into setPaymentDetails' bankAccount, bankNo and payMode
     * slots. token and extraToken become "", and
     * cardInfo keeps its old value.
     */
    public void setPaymentInfo(String payType, String token, String orderNo, String cardNo, String amount, PaymentData paymentData) {
        setPaymentDetails(payType, token, orderNo, cardNo, amount, paymentData, null, "", "");
    }

    /**
     * Runs CardPayTask on bankPayTask, which must be non-null. Results are handled as in
     * payByCardAsync and stored in payResultJson.
     */
    public void payByWallet(String password) {
        try {
            Activity activity = (Activity) context;
            showWaiting(activity, R.string.wait, false);
            AsyncTask<BankPayTask, Integer, ApiResult> mCardPayTask = new CardPayTask(context, new CardPayTask.CardPayCallback() {

                @Override
                public void onResult(ApiResult result) {
                    hideWaiting();
                    if (result.isSuccess()) {
                        JSONObject json = ((JSONObject) result.getData());
                        ResultJson resultJson = new ResultJson();
                        resultJson.put("status", "1");
                        resultJson.put("resData", JsonUtil.parse(json.toString()));

                        setPayResult(PasswordPopWindow.this, resultJson.toString());
                        getCallback(PasswordPopWindow.this).onDataCallBack(resultJson);
                    } else {
                        if ("100802".equals(result.getCode())) {
                            Toast.makeText(activity, getContext(PasswordPopWindow.this).getResources().getString(R.string.pay_wrong_password),
                                    Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999600".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999433".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999418".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999417".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                            reshow();
                        } else if ("9999411".equals(result.getCode())) {
                            Toast.makeText(activity, result.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity,
                                    getContext(PasswordPopWindow.this).getResources().getString(R.string.transaction_fail) + (TextUtils.isEmpty(result.getMessage()) ? "" : (":" + result.getMessage())),
                                    Toast.LENGTH_LONG).show();
                            JSONObject json = ((JSONObject) result.getData());
                            ResultJson resultJson = new ResultJson();
                            resultJson.put("status", "0");
                            if (json != null) {
                                resultJson.put("resData", JsonUtil.parse(json.toString()));
                            }
                            setPayResult(PasswordPopWindow.this, resultJson.toString());
                            getCallback(PasswordPopWindow.this).onDataCallBack(resultJson);
                        }
                    }
                }
            });
            // The same bankPayTask is reused across attempts; each call overwrites its password
            // before a new CardPayTask runs.
            bankPayTask.setPassword(password);
            mCardPayTask.execute(bankPayTask);
        } catch (JsonException e) {
            Log.logError(e);
            callback.onDataCallBack(buildFailResult());
        }
    }

    /**
     * bindCardToken goes to token and usableModes to extraToken. A null
     * paymentData or cardInfo keeps the earlier value.
     */
    public void setPaymentDetails(String payType, String orderToken, String bankAccount, String bankNo,
                                  String payMode, PaymentData paymentData, CardInfo cardInfo,
                                  String bindCardToken, String usableModes) {
        // Every string field here is overwritten, including with null, while paymentData and
        // cardInfo keep their values when the argument is null.
        this.payType = payType;
        this.orderToken = orderToken;
        this.bankAccount = bankAccount;
        this.bankNo = bankNo;
        this.payMode = payMode;
        this.token = bindCardToken;
        this.extraToken = usableModes;
        if (paymentData != null) {
            this.paymentData = paymentData;
        }
        if (cardInfo != null) {
            this.cardInfo = cardInfo;
        }
    }

    public void setBankPayTask(BankPayTask bankPayTask) {
        // Setting null removes this fallback from the payMode dispatch.
        this.bankPayTask = bankPayTask;
    }

    public void setPublicKeyTask(PublicKeyRequest publicKeyTask) {
        // Setting null removes this fallback from the payMode dispatch, and payByCardAsync would
        // then have no task to run.
        this.publicKeyTask = publicKeyTask;
    }

    /**
     * Sends the plain password to PublicKeyThread; PublicKeyReceived encrypts it and dispatches
     * again, with the waiting indicator left up in between.
     */
    public void fetchPublicKey(String password) {
        try {
            Activity activity = (Activity) context;
            showWaiting(activity, R.string.wait, false);
            new PublicKeyThread(this, activity, password).start();
        } catch (JsonException e) {
            e.printStackTrace();
            callback.onWithdrawDataCallBack(buildFailResult());
        }
    }

    public void showWaiting(Activity activity, int msgId, boolean cancellable) {
        // Tests the window's context, not the activity argument. A BaseActivity or
        // FragmentBaseActivity context uses payHelper.showProgress and skips the dialog.
        if (context instanceof BaseActivity
                       ||context instanceof FragmentBaseActivity
               ) {
              payHelper.showProgress(msgId, cancellable);
               return;
           }
           try {
                // The dialog is reused only for the same activity; a dialog bound to another
                // activity is dismissed and replaced.
                if (null == loadingDialog) {
                       loadingDialog =  new LoadingDialog(activity);
                   } else {
                       if (loadingDialog.activity != activity) {
                               if (loadingDialog.isShowing()) {
                                       loadingDialog.dismiss();
                                   }
                               loadingDialog =  new LoadingDialog(activity);
                           }
                   }
               // A dialog that is already showing is left as is, so a second call keeps the first
               // message. A finishing activity gets no dialog, and any Throwable is swallowed
               // without logging.
               if (!loadingDialog.isShowing()) {
                   loadingDialog.setCancelable(cancellable);
                       loadingDialog.setMessageId(msgId);
                        if (!activity.isFinishing()) {
                               loadingDialog.show();
                           }
                }
           } catch (Throwable e) {
               }
   }

    public void hideWaiting() {
        if (context instanceof BaseActivity
        ||context instanceof FragmentBaseActivity
){
            payHelper.hideProgress();
            return;
        }
        try {
            // Nulling after dismiss makes the next showWaiting build a new dialog; a dialog that
            // exists but is not showing is kept.
            if(loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.logMessage(AppConfig.logTag, e.getMessage());
        }
    }
}
