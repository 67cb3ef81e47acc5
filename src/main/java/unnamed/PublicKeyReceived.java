/*
 * Runs on the UI thread after the public key request succeeds. It reads the key from the
 * response's "data" object, encrypts the entered password with it and hands the result to the flow
 * the input callback would have picked. The dispatch repeats the input callback's order without
 * the encryption check, so the encrypted password goes straight to a request instead of fetching
 * another key. Missing data, no matching flow or any Throwable just hides the waiting indicator.
 */
package unnamed;

import org.json.JSONObject;

// 主线程执行的 Runnable 类 - 获取公钥成功
class PublicKeyReceived implements Runnable {
    private final PublicKeyThread thread;
    private final ApiResult apiResult;

    PublicKeyReceived(PublicKeyThread thread, ApiResult apiResult) {
        this.thread = thread;
        this.apiResult = apiResult;
    }

    @Override
    public void run() {
        // getData() must be a JSONObject; a null value fails on has() below and is caught.
        JSONObject jsonObject = (JSONObject) apiResult.getData();
        try {
            JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;
            if (data != null) {
                // A missing publicKey leaves an empty string, which is still passed to the cipher;
                // any exception there lands in the catch.
                String publicKey = data.has("publicKey") ? data.getString("publicKey") : "";
                // getBytes() uses the platform default charset.
                String encryptedPassword = CryptoUtil.encode(
                        CipherUtil.encryptByPublicKey(thread.password.getBytes(), publicKey));

                if (thread.popWindow.withdrawMode) {
                    thread.popWindow.withdraw(encryptedPassword);
                } else {
                    if ("1".equals(PasswordPopWindow.getPayMode(thread.popWindow))) {
                        thread.popWindow.payByBankAccount(encryptedPassword);
                    } else if ("2".equals(PasswordPopWindow.getPayMode(thread.popWindow))) {
                        thread.popWindow.payByBankCard(encryptedPassword);
                    } else if ("0".equals(PasswordPopWindow.getPayMode(thread.popWindow))) {
                        thread.popWindow.payHelper.payWithCard(
                                PasswordPopWindow.getCardInfo(thread.popWindow),
                                encryptedPassword,
                                "0".equals(PasswordPopWindow.getPayType(thread.popWindow)) ?
                                        PasswordPopWindow.getPaymentData(thread.popWindow).bankCardToken : ""
                        );
                    } else {
                        if (PasswordPopWindow.getBankPayTask(thread.popWindow) != null) {
                            thread.popWindow.payByWallet(encryptedPassword);
                        } else if (PasswordPopWindow.getPublicKeyTask(thread.popWindow) != null) {
                            thread.popWindow.payByCardAsync(encryptedPassword);
                        } else {
                            thread.popWindow.hideWaiting();
                        }
                    }
                }
            } else {
                thread.popWindow.hideWaiting();
            }
        } catch (Throwable e) {
            thread.popWindow.hideWaiting();
            e.printStackTrace();
        }
    }
}
