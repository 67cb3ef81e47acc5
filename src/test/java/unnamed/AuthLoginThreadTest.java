/*
 * Runs AuthLoginThread, waits up to five seconds for it, and expects a log line reading "YiDong"
 * followed by AuthnHelper.CODE_NO_OPERATOR.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.cmic.sso.sdk.auth.AuthnHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AuthLoginThreadTest {

    @Test
    public void loginLogsTheSignInResultCode() throws Exception {
        AuthLoginThread thread = new AuthLoginThread(RuntimeEnvironment.getApplication());
        thread.start();
        // If the thread is still running after five seconds, the log check runs anyway.
        thread.join(5000);
        boolean logged = ShadowLog.getLogs().stream()
                .anyMatch(l -> l.msg.equals("YiDong" + AuthnHelper.CODE_NO_OPERATOR));
        assertTrue(logged);
    }
}
