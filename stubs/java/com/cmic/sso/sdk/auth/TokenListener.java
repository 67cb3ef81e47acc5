// Stand-in for the CMIC one-tap sign-in SDK's token callback.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(int code, JSONObject jsonObject);
}
