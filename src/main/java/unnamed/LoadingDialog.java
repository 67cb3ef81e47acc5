/*
 * A ProgressDialog that keeps the Activity it was built for, so string ids can be resolved against
 * it.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting dialog bound to the Activity it shows on.
 */
public class LoadingDialog extends ProgressDialog {

    public final Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // With a context that is not an Activity, activity stays null; setMessageId then needs the
        // other constructor or an Activity context, otherwise use setMessage.
        this.activity = context instanceof Activity ? (Activity) context : null;
    }

    public void setMessageId(int messageId) {
        setMessage(activity.getString(messageId));
    }
}
