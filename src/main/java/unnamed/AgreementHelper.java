/*
 * Opens the web view screen on the live broadcast agreement page from AppConfig, titled from
 * resources, through a single shared instance.
 */
package unnamed;

import android.content.Intent;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;

/**
 * Shows the live broadcast agreement.
 */
public class AgreementHelper {

    private static final AgreementHelper instance = new AgreementHelper();

    public static AgreementHelper getInstance() {
        return instance;
    }

    public void showAgreement() {
        MyApplication app = MyApplication.getInstance();
        Intent intent = new Intent(app, WebViewActivity.class);
        intent.putExtra("url", AppConfig.liveBroadcastUrl);
        intent.putExtra("title", app.getString(R.string.app_live_agreement_title));
        // Starting an activity from the application context rather than from an activity requires
        // the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
