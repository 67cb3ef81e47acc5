package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Client of the wallet's billing service (ApiUrls.payUrl): pay from the bank account, pay by card,
 * withdraw, and the public key that pay passwords may be encrypted with. Synchronous: call it on a
 * worker thread.
 */
public class PayApi extends BaseApiService {

    private static final String VERSION = "1.0";

    public PayApi(Context context) {
        super(context);
    }

    public ApiResult pay(String account, String payType, String password, String bankNo, String bankAccount,
                         String bankCardToken, String payBankNo, String payBankAccount, String orderToken,
                         String verifyCode, String token, String extraToken) {
        return send("wallet_pay", "account", account, "payType", payType, "password", password,
                "bankNo", bankNo, "bankAccount", bankAccount, "bankCardToken", bankCardToken,
                "payBankNo", payBankNo, "payBankAccount", payBankAccount, "orderToken", orderToken,
                "verifyCode", verifyCode, "token", token, "extraToken", extraToken);
    }

    public ApiResult payByCard(String payType, String password, String bankNo, String bankAccount,
                               String bankCardToken, String orderToken) {
        return send("wallet_card_pay", "payType", payType, "password", password, "bankNo", bankNo,
                "bankAccount", bankAccount, "bankCardToken", bankCardToken, "orderToken", orderToken);
    }

    public ApiResult withdraw(String account, String payType, String password, String orderToken,
                              String orderNo, String cardNo, String amount) {
        return send("wallet_withdraw", "account", account, "payType", payType, "password", password,
                "orderToken", orderToken, "orderNo", orderNo, "cardNo", cardNo, "amount", amount);
    }

    /** The reply holds the key as {"data":{"publicKey": Base64 X.509}}. */
    public ApiResult getPublicKey() {
        return send("wallet_get_publickey");
    }

    /** Sends the envelope of the type with the given name/value pairs. */
    private ApiResult send(String type, String... fields) {
        JSONObject body = buildRequest(VERSION, type);
        try {
            for (int i = 0; i < fields.length; i += 2) {
                body.put(fields[i], fields[i + 1]);
            }
        } catch (Exception e) {
            throw new JsonException(e);
        }
        return sendRequest(ApiUrls.payUrl, type, VERSION, body);
    }
}
