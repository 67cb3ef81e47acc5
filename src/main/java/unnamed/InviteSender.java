package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.R;

/**
 * Invites a number that has no account to install the app, by text message.
 */
public class InviteSender {

    private final Activity activity;

    private InviteSender(Activity activity) {
        this.activity = activity;
    }

    public static InviteSender get(Activity activity) {
        return new InviteSender(activity);
    }

    public void invite(String mobile) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", activity.getString(R.string.invite_sms_text, AppNameUtil.getAppName(activity)));
        activity.startActivity(intent);
    }
}
