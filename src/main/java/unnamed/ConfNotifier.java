package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Tells the rest of the app about conferences: opens the conference screen, keeps the conference in
 * progress, and sends an invitation's call status back to the inviter over IM.
 */
public class ConfNotifier {

    /** The conference screen that enterConf opens. */
    public static final String CONF_ACTIVITY = "com.ralreno.oncon.app.conf.ConfActivity";

    /** The conference in progress, or null. */
    public static ConfInfo currentConf;

    /** Opens the conference screen for confKey ("3*confId*callerId") with the conference's live-mode info. */
    public static void enterConf(Activity activity, String confKey, ConfInfo confInfo, boolean cameraOn) {
        currentConf = confInfo;
        Intent intent = new Intent();
        intent.setClassName(activity, CONF_ACTIVITY);
        intent.putExtra("confKey", confKey);
        intent.putExtra("cameraOn", cameraOn);
        activity.startActivity(intent);
    }

    /** Sends the status (SIXmppMessage.CallStatus_conf_*) of the invitation to confId to the inviter. */
    public static void sendCallStatus(String to, String status, String confId, String meetingId) {
        ForwardHelper.getInstance().sendTextMessage(to, "m1_extend_msg@@@vendor-app@@@v1.0|||type=conf_call_status"
                + "|||status=" + status + "|||confId=" + confId + "|||meetingId=" + meetingId);
    }

    public static void updateConf(ConfInfo confInfo) {
        currentConf = confInfo;
    }

    /** The conference confId is left; it is no longer in progress. */
    public static void leaveConf(String confId) {
        if (currentConf != null && TextUtils.equals(currentConf.confId, confId)) {
            currentConf = null;
        }
    }

    public static void clear() {
        currentConf = null;
    }
}
