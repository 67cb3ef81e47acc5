package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import org.linphone.core.Call;
import org.linphone.core.Core;

import java.util.List;

/**
 * Tells the rest of the app about conferences: opens the conference screen, keeps the conference in
 * progress, sends an invitation's call status back to the inviter over IM, and tells the conference
 * screens (listeners under LISTENER_KEY with MyApplication) what changed.
 */
public class ConfNotifier {

    public static final String LISTENER_KEY = "CONF_EVENT";

    /** A conference screen that follows the conference. */
    public interface ConfListener {
        /** The conference's state changed (members, host, modes). */
        void onConfChanged(ConfInfo conf);

        /** A command for the conference, e.g. "closeMic" or "inviteMem", with the members it names. */
        void onConfEvent(String from, String action, List<ConfMember> members);
    }

    private static List<ConfListener> listeners() {
        return MyApplication.getInstance().getListeners(LISTENER_KEY);
    }

    public static void notifyChanged(ConfInfo conf) {
        for (ConfListener listener : listeners()) {
            listener.onConfChanged(conf);
        }
    }

    public static void sendCommand(ConfInfo conf, String action, List<ConfMember> members) {
        for (ConfListener listener : listeners()) {
            listener.onConfEvent(conf.confId, action, members);
        }
    }

    /** The SIP call of the conference, if one runs. */
    public static Call findCall(String confId) {
        Core core = CallManager.getCore();
        return core == null ? null : core.getCurrentCall();
    }

    /**
     * The conference settings: mic and camera on when joining. inConf tells that a conference runs;
     * the choice then applies from the next one.
     */
    public static void showSettings(Context context, boolean inConf) {
        final SharedPreferences prefs = MyApplication.getInstance().settings.getPrefs();
        boolean[] checked = {prefs.getBoolean("micDefault", true), prefs.getBoolean("cameraDefault", false)};
        new AlertDialog.Builder(context)
                .setTitle(R.string.setting)
                .setMultiChoiceItems(new String[]{context.getString(R.string.app_conf_mic_default),
                        context.getString(R.string.app_conf_camera_default)}, checked, (dialog, which, isChecked) ->
                        prefs.edit().putBoolean(which == 0 ? "micDefault" : "cameraDefault", isChecked).apply())
                .setPositiveButton(R.string.confirm, null)
                .show();
    }

    /** The conference screen that enterConf opens. */
    public static final String CONF_ACTIVITY = "com.ralreno.oncon.app.conf.ConfActivity";

    /** The conference in progress, or null. */
    public static ConfInfo currentConf;

    /** Opens the conference screen for confKey ("3*confId*callerId") with the conference's live-mode info. */
    public static void enterConf(Activity activity, String confKey, ConfInfo confInfo, boolean cameraOn) {
        confInfo.confId = confKey.split("\\*")[1];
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
