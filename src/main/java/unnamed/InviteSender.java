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

    private static InviteSender shared;

    /** The shared sender (the share sheet), kept while the activity stays the same. */
    public static synchronized InviteSender getInstance(Activity activity) {
        if (shared == null || shared.activity != activity) {
            shared = new InviteSender(activity);
        }
        return shared;
    }

    public void invite(String mobile) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", activity.getString(R.string.invite_sms_text, AppNameUtil.getAppName(activity)));
        activity.startActivity(intent);
    }

    private boolean cancelable = true;
    private String title;
    private String text;
    private String url;
    public ShareCallback shareCallback;

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Sets what the share sheet shares: its title, the text and the link; the rest only styles it. */
    public void initShare(android.view.View anchor, String image, String title, String text, String defaultName,
            String extra, String url, String icon, String iconName, boolean small, int textSize) {
        this.title = title;
        this.text = text;
        this.url = url;
    }

    /**
     * The share sheet: hands the text and link to the system's share targets. The chosen target's
     * answer is not known, so a share handed on counts as sent.
     */
    public void show() {
        new android.app.AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text + "\n" + url)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.send, (d, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
                    activity.startActivity(Intent.createChooser(send, title));
                    if (shareCallback != null) {
                        shareCallback.onShareSuccess();
                        shareCallback.onShareFinish();
                    }
                })
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    if (shareCallback != null) {
                        shareCallback.onShareFinish();
                    }
                })
                .show();
    }
}
