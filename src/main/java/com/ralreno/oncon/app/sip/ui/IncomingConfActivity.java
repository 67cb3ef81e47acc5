/*
 * Shows an incoming conference invite above the lock screen, rings, and posts a notification that
 * reopens the same screen. onCreate reads the caller, conference and meeting ids from the
 * launching intent and starts a timeout. The timeout, back and home keys, the home and recent-apps
 * broadcasts, missing camera or audio permission, hang-up and a failed join query all report a
 * status for those ids and then finish. onDestroy unregisters the receiver, cancels the timeout,
 * stops ringing and removes the notification. Accepting cancels the timeout and joins the
 * conference on a background thread.
 */
package com.ralreno.oncon.app.sip.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.HeadRoundImageView;

import org.linphone.compatibility.Compatibility;
import org.linphone.notifications.Notifiable;

import unnamed.AppConfig;
import unnamed.ApiResult;
import unnamed.ConfInfo;
import unnamed.ConfPannelHelper;
import unnamed.DeviceUtil;
import unnamed.CallManager;
import unnamed.ConfApi;
import unnamed.ConfManager;
import unnamed.ConfNotifier;
import unnamed.PermissionCallback;

public class IncomingConfActivity extends BaseActivity {
    public TextView nameView;
    public HeadRoundImageView headView;
    /**
     * Set from the intent extras in onCreate, and null when an extra is absent. Every status
     * report passes them unchanged.
     */
    public String callerId;
    public String confId;
    public String meetingId;
    /**
     * Both are created in onCreate. acceptCall and onDestroy remove the pending task so it cannot
     * report Overtime after the invite is resolved.
     */
    public Handler timeoutHandler;
    public Runnable timeoutTask;
    public ConfPannelHelper contactManager;
    public NotificationManager notificationManager;
    public SystemDialogReceiver systemDialogReceiver;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLightMode = false;
        // Keeps the display lit for as long as the invite is ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.incoming_conf);
        if (AppConfig.showFakeStatusBar) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
        }
        nameView = (TextView) findViewById(R.id.name);
        headView = (HeadRoundImageView) findViewById(R.id.head);

        callerId = getIntent().getStringExtra("caller");
        confId = getIntent().getStringExtra("confId");
        meetingId = getIntent().getStringExtra("meetingId");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // API 28 and above use setShowWhenLocked. Older releases rely on the window flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        contactManager = ConfManager.getInstance().getPannelHelper();
        // The caller id is resolved to a display name through the conference panel helper before
        // it fills the title string.
        nameView.setText(getString(R.string.app_conf_sb_start_conf, contactManager.getDisplayName(callerId)));
        headView.setMobile(callerId);
        // Home and recent-apps presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra.
        // The receiver is unregistered in onDestroy.
        systemDialogReceiver = new SystemDialogReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(systemDialogReceiver, intentFilter);
        // 检查权限
        DeviceUtil.checkPermissions(new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] unGrantedPermissions) {

            }

            @Override
            public void onDenied(String[] unGrantedPermissions) {
                try {
                    for (String p : unGrantedPermissions) {
                        if (Manifest.permission.RECORD_AUDIO.equals(p)) {
                            Log.d("no audio");
                            finishWithStatus(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Overtime);
                            return;
                        }
                        if (Manifest.permission.CAMERA.equals(p)) {
                            Log.d("no camera");
                            finishWithStatus(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Overtime);
                            return;
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The handler is bound to the main looper. After AppConfig.incomingTimeout milliseconds
        // with no answer, the invite is reported as Overtime.
        timeoutHandler = new Handler();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.d("no answer");
                finishWithStatus(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Overtime);
            }
        };
        timeoutHandler.postDelayed(timeoutTask, AppConfig.incomingTimeout);
        try {
            //判断Call服务是否开着
            if (CallManager.isInstantiated()) {
                CallManager.getInstance().requestAudioFocus(AudioManager.STREAM_RING);
                // The ring address uses the key format "3*confId*callerId", the same one
                // acceptCall builds. For example, confId "A" and callerId "B" give "3*A*B".
                CallManager.getInstance().startRinging(CallManager.getCore().interpretUrl("3*" + confId + "*" + callerId));
            }
        } catch (Throwable e) {
            Log.error(e);
        }
        // Must be assigned before showIncomingNotification, which calls notify on it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showIncomingNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cleanup step has its own try, so a failure in one still lets the later steps run.
        try {
            unregisterReceiver(systemDialogReceiver);
        } catch (Throwable t) {
            Log.error(t);
        }
        try {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }
        } catch (Throwable t) {
            Log.error(t);
        }
        try {
            if (CallManager.isInstantiated()) {
                CallManager.getInstance().stopRinging();
            }
        } catch (Throwable t) {
            Log.error(t);
        }
        try {
            if (notificationManager != null) {
                // Uses the same id as notify in showIncomingNotification, so this cancels that
                // notification.
                notificationManager.cancel(R.string.sipcal_conf_incoming);
            }
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home, so the default back handling cannot close the
        // screen without a Reject report.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            Log.d("key:" + keyCode);
            finishWithStatus(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Reject);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showIncomingNotification() {
        // Carries the same three extras, so tapping the notification reopens the screen with the
        // same invite. FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
        // request code 0.
        Intent notifIntent = new Intent(IncomingConfActivity.this, IncomingConfActivity.class);
        notifIntent.putExtra("caller", callerId);
        notifIntent.putExtra("confId", confId);
        notifIntent.putExtra("meetingId", meetingId);
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(IncomingConfActivity.this, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 1005 goes only to the compatibility builder. The manager posts the notification under
        // the string resource id.
        Notifiable notifiable = new Notifiable(1005);

        Bitmap bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(callerId);
        String displayName = ConfManager.getInstance().getPannelHelper().getDisplayName(callerId);
        Notification notification =
                Compatibility.createInCallNotification(IncomingConfActivity.this, notifiable.getNotificationId(), false, getString(R.string.sipcal_conf_incoming), R.drawable.topbar_call_notification, bitmap, displayName, pendingIntent, "31961");
        notificationManager
                .notify(R.string.sipcal_conf_incoming, notification);
    }

    /**
     * Reports the status for this invite and then finishes, which triggers the cleanup in
     * onDestroy.
     */
    private void sendStatusAndFinish(String status) {
        ConfNotifier.sendCallStatus(callerId, status, confId, meetingId);
        IncomingConfActivity.this.finish();
    }

    public class SystemDialogReceiver extends BroadcastReceiver {
        public final String SYSTEM_DIALOG_REASON_KEY = "reason";
        public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // A missing reason, or any reason other than the two constants, is ignored.
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        Log.d("SYSTEM_DIALOG_REASON_HOME_KEY");
                        finishWithStatus(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Reject);
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        Log.d("SYSTEM_DIALOG_REASON_RECENT_APPS");
                        finishWithStatus(IncomingConfActivity.this, SIXmppMessage.CallStatus_conf_Reject);
                    }
                }
            }
        }
    }

    /**
     * Static entry point used by the anonymous callbacks and the inner receiver. It delegates to
     * the instance's sendStatusAndFinish.
     */
    public static void finishWithStatus(IncomingConfActivity mActivity, String status) {
        mActivity.sendStatusAndFinish(status);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids other than hangUp and accept get only the base class handling.
        switch (v.getId()) {
            case R.id.hangUp:
                Log.d("hangUp");
                sendStatusAndFinish(SIXmppMessage.CallStatus_conf_Reject);
                break;
            case R.id.accept:
                acceptCall();
                break;
        }
    }

    private void joinConference(final String confKey) {
        // The live-mode query runs on a new thread to keep network work off the main thread. A
        // progress dialog covers the wait.
        showProgressDialog(R.string.wait, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Index 1 of the '*' split is the conference id, so "3*A*B" yields "A". A key
                    // with no '*' throws here. The catch then logs it, and finally still closes
                    // the screen.
                    String keyConfId = confKey.split("\\*")[1];
                    ApiResult apiResult = new ConfApi(IncomingConfActivity.this).queryUserLiveMode(keyConfId, false, "6");
                    if (apiResult.isSuccess()) {
                        ConfInfo confInfo = (ConfInfo) apiResult.getData();
                        boolean connInfoFinished = MyApplication.getInstance().connection.isConnInfoFinished();
                        // Entering uses the returned ConfInfo as is only when live mode is on and
                        // connection info has finished loading.
                        if (confInfo.isLiveMode() && connInfoFinished) {
                            ConfNotifier.enterConf(IncomingConfActivity.this, confKey, confInfo, false);
                        } else {
                            // The conference is entered on both paths. When live mode is off or
                            // connection info is not finished yet, memberJoinMode is overwritten
                            // with "2" before entering.
                            confInfo.memberJoinMode = "2";
                            ConfNotifier.enterConf(IncomingConfActivity.this, confKey, confInfo, false);
                        }
                    } else {
                        // Falls back to a local message when the server gives none or an empty
                        // one.
                        String msg;
                        if (TextUtils.isEmpty(apiResult.getMessage())) {
                            msg = getString(R.string.app_conf_user_live_mode_query_fail);
                        } else {
                            msg = apiResult.getMessage();
                        }
                        runOnUiThread(() -> toastToMessage(msg));
                        // A failed query is reported as Overtime, not Reject.
                        ConfNotifier.sendCallStatus(callerId, SIXmppMessage.CallStatus_conf_Overtime, confId, meetingId);
                    }
                } catch (Exception e) {
                    Log.error(e);
                } finally {
                    // Runs on success, on failure and on exception. It hides the dialog and closes
                    // the screen on the UI thread. After an exception no status is sent.
                    runOnUiThread(() -> {
                        hideProgressDialog();
                        finish();
                    });
                }
            }
        }.start();
    }

    private void acceptCall() {
        // Once accepted, the invite no longer times out while the conference is being joined.
        timeoutHandler.removeCallbacks(timeoutTask);
        // The key is built the same way as the ringing address. joinConference splits it to
        // recover confId.
        joinConference("3" + "*" + confId + "*" + callerId);
    }

}
