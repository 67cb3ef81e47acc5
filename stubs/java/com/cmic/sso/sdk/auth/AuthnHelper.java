// Stand-in for the CMIC one-tap sign-in SDK (operator login). The operator's service cannot be had
// here, so every login answers "no operator network" through the listener, on the calling thread.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

public class AuthnHelper {

    /** The result code of a login that cannot reach the operator. */
    public static final int CODE_NO_OPERATOR = 200022;

    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", String.valueOf(CODE_NO_OPERATOR));
            result.put("desc", "no operator network");
        } catch (Exception ignored) {
        }
        listener.onGetTokenComplete(CODE_NO_OPERATOR, result);
    }
}
