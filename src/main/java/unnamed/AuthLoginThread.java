/*
 * Runs a one-off login-token request on its own thread through the AuthnHelper SDK and logs the
 * result code when the token callback fires; the context is held weakly, so the thread does not
 * keep it alive.
 */
package unnamed;

import android.content.Context;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.ralreno.core.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AuthLoginThread extends Thread {
    public WeakReference<Context> contextRef;

    public AuthLoginThread(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void run() {
        super.run();
        AuthnHelper.getInstance(contextRef.get()).loginAuth("YOUR_APP_ID", "YOUR_APP_KEY", new TokenListener() {
            @Override
            public void onGetTokenComplete(int code, JSONObject jsonObject) {
                // Only the result code is logged; the JSON payload is ignored.
                Log.d("YiDong" + code);
            }
        });
    }
}
