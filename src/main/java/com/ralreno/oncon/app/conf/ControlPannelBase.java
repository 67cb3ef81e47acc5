/*
 * Drives an in-conference control bar. It holds the local mic, speaker, camera, share and in-call
 * state, turns button taps and server conference events into calls on CallManager, the
 * ConfRecordStore controller and a BasePublisher video engine, and mirrors the results in its
 * buttons. Subclasses supply the layout and video placement through abstract hooks, and every
 * constructor runs init() first. Conference events reach the views mostly as uiHandler messages,
 * while a Timer thread animates the mic icon and watches for speech while muted. quit(), leave()
 * and destroy() wind the session down and set destroyed so pending background work stops.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.call.CallActivityInterface;
import org.linphone.core.Call;

import unnamed.AlphalongHelper;
import unnamed.AppConfig;
import unnamed.ActionPopup;
import unnamed.ConfRecordStore;
import unnamed.ClickGuard;
import unnamed.ConfInfo;
import unnamed.DeviceUtil;
import unnamed.CameraController;
import unnamed.NetUtil;
import unnamed.CallManager;
import unnamed.BroadcastUtil;
import unnamed.CallLogManager;
import unnamed.CameraPreviewPopup;
import unnamed.BasePublisher;
import unnamed.RtmpPublisher;
import unnamed.RtcStreamController;
import unnamed.ConfApi;
import unnamed.ConfNotifier;
import unnamed.ConfMember;
import unnamed.ScreenCaptureMonitor;
import unnamed.CallLogData;

/**
 * Subclasses must provide inflateLayout, prepareVideoView, layoutVideoView and onCameraReady.
 * inflateLayout runs inside init() during the super constructor, before any subclass field
 * initializers have run.
 */
public abstract class ControlPannelBase extends LinearLayout {
    public static final String TAG = "ControlPannelBase";

    public ViewGroup layoutParent;
    public int viewWidth;
    public int viewHeight;

    /**
     * The what codes for uiHandler. Each one is handled in handleMessage below, which runs on the
     * looper of the thread that built the panel, because the Handler is made without an explicit
     * looper.
     */
    public static final int MSG_VOLUME_LEVEL = 1001;
    public static final int MSG_TOAST = 1003;
    public static final int MSG_NOTIFY = 1004;
    public static final int MSG_SHOW_CAMERA_ALERT = 1005;
    public static final int MSG_CLOSE_CAMERA = 1006;
    public static final int MSG_SHOW_UNMUTE_ALERT = 1007;
    public static final int MSG_RAISE_HAND_VIEW = 1008;
    public static final int MSG_RAISE_HAND_DATA = 1009;
    public static final int MSG_ENABLE_MIC = 1010;
    public static final int MSG_MIC_ALERT = 1011;
    public static final int MSG_OTHER_DEVICE = 1012;
    public static final int MSG_KICKED_OUT = 1013;
    public static final int MSG_MUTE_SPEAK = 1014;
    public static final int MSG_SHOW_LIVING = 1015;
    public static final int MSG_HIDE_LIVING = 1016;
    /**
     * The lock is static, so every panel shares it. It guards the double-checked lazy creation of
     * the alert dialogs, videoView, videoEngine and previewPopup.
     */
    public static final Object dialogLock = new Object();
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 carries the level computed by the volume timer task, and it is passed
                // straight to the mic image's drawable.
                case MSG_VOLUME_LEVEL:
                    muteIV.getDrawable().setLevel(msg.arg1);
                    break;
                case MSG_TOAST:
                    controller.showToast((Integer) msg.obj);
                    break;
                case MSG_NOTIFY:
                    controller.showNotice((String) msg.obj);
                    break;
                case MSG_SHOW_CAMERA_ALERT:
                    showOpenCameraAlert();
                    break;
                // The state is checked again here because the camera may already be off by the
                // time the message runs. toggleCamera does not report back; onConfEvent sends the
                // false camera state itself.
                case MSG_CLOSE_CAMERA:
                    if (inCall && cameraEnabled) {
                        toggleCamera();
                    }
                    break;
                case MSG_SHOW_UNMUTE_ALERT:
                    showUnmuteAlert();
                    break;
                case MSG_RAISE_HAND_VIEW:
                    raiseHandView.showRaiseHand();
                    break;
                case MSG_RAISE_HAND_DATA:
                    raiseHandView.setData(conference);
                    break;
                // MSG_ENABLE_MIC goes through toggleMicAndNotify so the server learns the new
                // state. MSG_MIC_ALERT only mutes locally with toggleMic.
                case MSG_ENABLE_MIC:
                    if (!micEnabled) {
                        toggleMicAndNotify();
                    }
                    break;
                case MSG_MIC_ALERT:
                    if (micEnabled) {
                        toggleMic();
                    }
                    break;
                // The exiting guard makes a second other-device or kicked-out message do nothing
                // once leave() has run inside quit().
                case MSG_OTHER_DEVICE:
                    if (!exiting) {
                        controller.showToast(R.string.app_conf_inconf_other_device);
                        quit();
                        ConfNotifier.leaveConf(conference.confId);
                    }
                    break;
                case MSG_KICKED_OUT:
                    if (!exiting) {
                        controller.showToast(R.string.app_conf_kicked_out);
                        quit();
                        ConfNotifier.leaveConf(conference.confId);
                    }
                    break;
                case MSG_MUTE_SPEAK:
                    controller.showToast(R.string.app_conf_mute_speak);
                    break;
                case MSG_SHOW_LIVING:
                    livingView.setVisibility(VISIBLE);
                    break;
                case MSG_HIDE_LIVING:
                    livingView.setVisibility(GONE);
                    break;
            }
        }
    };

    /**
     * Created lazily by createVideoView: a TextureView for SIP video conferences and a SurfaceView
     * otherwise.
     */
    public View videoView;//用于画面显示的容器
    public View remoteVideoView;//用于画面显示的容器
    /**
     * Built by createVideoEngine only when videoView is a SurfaceView: RtcStreamController for RTC
     * conferences, RtmpPublisher otherwise.
     */
    public BasePublisher videoEngine;

    /**
     * Read once, when the class loads, from the application's resources, and then used by
     * placeView as the right-hand margin.
     */
    public static int DP14_PX = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp14);
    /**
     * -1 means no angle yet. newAngle is the candidate waiting out angleDelayMs, and appliedAngle
     * is the last one acted on by applyNewAngle.
     */
    public int appliedAngle = -1;
    public int newAngle = -1;
    public long newAngleStartTime = 0L;
    public int angleDelayMs = 1000;
    public Handler angleHandler = new Handler();
    /**
     * Debounce for rotation. A run applies the candidate only if it has been stable for
     * angleDelayMs, so older posted runs do nothing after a newer angle reset newAngleStartTime.
     */
    public Runnable angleRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "changeAngleRunnable.mNewAngleStartTime:" + newAngleStartTime);
            if (System.currentTimeMillis() - newAngleStartTime >= angleDelayMs) {
                applyNewAngle();
            }
        }
    };
    public ConfInfo conference;
    public Camera camera = null;
    public CameraPreviewPopup previewPopup = null;
    public int btnSpacing;
    public ConfApi confApi;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    public boolean exiting = false;
    public boolean controlsVisible = true;
    /**
     * Last drawn quality, truncated to int. It starts at -1 so the first 0 to 4 reading always
     * redraws the icon.
     */
    public int lastQuality = -1;
    /**
     * Time of the last muting or last speech prompt. The Timer thread reads it against
     * shortSilenceMs or longSilenceMs, so it is volatile.
     */
    public volatile long lastSpeakTime = System.currentTimeMillis();
    public int shortSilenceMs = 5000;
    public int longSilenceMs = 30000;
    /**
     * A muted-record volume above this value counts as speech while the mic is off.
     */
    public float mutedVolumeThreshold = -10;
    /**
     * Set after the first speech prompt while muted, so later prompts wait longSilenceMs instead
     * of shortSilenceMs. toggleMic clears it when the mic is turned on.
     */
    public volatile boolean autoMuted = false;
    public Timer volumeTimer;
    public TimerTask volumeTask;
    /**
     * Run by notifyCameraCallbacks each time the engine re-applies the screen orientation in
     * onConfigurationChanged.
     */
    public List<CameraController.OpenCallback> callbacks = new ArrayList<>();
    public int lastRotation = -1;
    public int lastCameraWidth = -1;
    public int lastCameraHeight = -1;

    /**
     * 状态
     */
    public boolean cameraEnabled = false;
    public boolean inCall = false;
    /**
     * Starts from the app's mic-default setting. It is volatile because the volume timer thread
     * reads it.
     */
    public volatile boolean micEnabled = MyApplication.getInstance().appSettings.isMicDefault();
    public boolean speakerOn = !AppConfig.earpieceDefault;
    public boolean sharing = false;
    /**
     * Set to true by destroy() or leave(). The volume task, the call interface, switch2visitor,
     * switchToSip and scheduleSwitchToVisitor all stop early once it is true.
     */
    public AtomicBoolean destroyed = new AtomicBoolean(false);

    public ControlPannelBase(Context context) {
        super(context);
        init();
    }

    public ControlPannelBase(Context context, @Nullable AttributeSet set) {
        super(context, set);
        init();
    }

    public ControlPannelBase(Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ControlPannelBase(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        init();
    }

    public boolean isAlphalongMode() {
        return ShareMode.THIRD_ALPHALONG == shareMode;
    }
    public boolean isSystemMode() {
        return ShareMode.SYSTEM == shareMode;
    }
    public boolean isControlsVisible() {
        return controlsVisible;
    }
    public EndCallback endCallback;

    /**
     * SYSTEM drives the phone camera through videoEngine. THIRD_ALPHALONG routes camera on and off
     * to screenShareHelper and alphaView instead.
     */
    public ShareMode shareMode = ShareMode.SYSTEM;

    public enum ShareMode {
        SYSTEM,
        THIRD_ALPHALONG;
        ShareMode() {
        }
    }

    public VideoModeListener videoModeListener;
    public interface VideoModeListener {
        void onVideoModeChanged(ConfInfo.VideoMode confMode);
    }

    public MicStateListener micStateListener;
    public interface MicStateListener {
        void onMicChanged(boolean micEnabled);
    }

    public ShareStateListener shareStateListener;
    public interface ShareStateListener {
        void onEnd();

        void onStart();
    }

    public LiveStateListener liveStateListener;
    public interface LiveStateListener {
        void onLiveChanged(boolean hostChanged, boolean userChanged);
    }

    public HostStateListener hostStateListener;
    public interface HostStateListener {
        void onHostChanged(boolean inCall);
    }

    /**
     * 音频
     */
    public CallActivityInterface callInterface;

    /**
     * Orients the engine's output size to the current orientation, short side first in portrait.
     * For example, 1280x720 becomes {720, 1280} in portrait and {1280, 720} in landscape. When the
     * array is not two long it is returned unchanged, and it is null when there is no engine.
     */
    public int[] getCameraOutputWH() {
        int[] res = null;
        if (videoEngine != null) {
            res = videoEngine.getOutputSize();
            if (res != null && res.length == 2) {
                int pw;
                int ph;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pw = Math.min(res[0], res[1]);
                    ph = Math.max(res[0], res[1]);
                } else {
                    pw = Math.max(res[0], res[1]);
                    ph = Math.min(res[0], res[1]);
                }
                Log.d("pw:" + pw + ";ph:" + ph);
                return new int[]{pw, ph};
            }
        }
        return res;
    }

    /**
     * Flips, applies and redraws the speaker with no toast. Callers such as SpeakerClickListener
     * add the toast themselves.
     */
    private void toggleSpeaker() {
        speakerOn = !speakerOn;
        applySpeakerState();
        updateSpeakerButton();
    }

    /**
     * Static entry point so the separate listener classes can reach the private toggleSpeaker.
     */
    public static void switchSpeaker(ControlPannelBase base) {
        base.toggleSpeaker();
    }

    /**
     * Static entry point to the private notifyEnd, used by HangUpClickListener.
     */
    public static void dispatchEnd(ControlPannelBase base) {
        base.notifyEnd();
    }

    /**
     * Flips in-call state and keeps the conference and host listener in step. Entering shows the
     * camera button and may auto-start the camera. Leaving turns the camera and any share off and
     * forces speech mode.
     */
    public void toggleInCall() {
        inCall = !inCall;
        conference.setInCall(inCall);
        if (hostStateListener != null) {
            hostStateListener.onHostChanged(inCall);
        }
        if (inCall) {
            showCameraButton();
            // With the camera-default setting on, entering the call also turns the camera on and
            // reports it to the server.
            if (MyApplication.getInstance().appSettings.isCameraDefault()) {
                toggleCameraAndNotify();
            }
            // Called after the camera decision so the listener sees the current cameraEnabled.
            if (liveStateListener != null) {
                liveStateListener.onLiveChanged(inCall, cameraEnabled);
            }
        } else {
            hideCameraButton();
            if (cameraEnabled) {
                toggleCameraAndNotify();
            }
            if (sharing) {
                toggleShare();
            }
            if (!conference.isSpeechMode()) {
                setVideoMode(ConfInfo.VideoMode.speech);
            }
        }
        // Runs in both directions, so speech mode is also forced after entering a call that has
        // neither a screen share nor a live stream.
        checkVideoMode();
    }

    /**
     * Same as toggleInCall but also makes the more, mute and speaker labels visible. These three
     * labels are not null-checked here.
     */
    public void toggleInCallAndUpdate() {
        toggleInCall();
        moreTV.setVisibility(VISIBLE);
        muteTV.setVisibility(VISIBLE);
        speakerTV.setVisibility(VISIBLE);
    }

    /**
     * Forces speech video mode whenever the panel is out of the call or the conference has neither
     * a screen share nor a live stream. Other modes are only kept in a call that has one of them.
     */
    private void checkVideoMode() {
        if (!inCall || conference == null || (!conference.hasScreenShare() && !conference.hasLive())) {
            if (!conference.isSpeechMode()) {
                setVideoMode(ConfInfo.VideoMode.speech);
            }
        }
    }

    /**
     * Portrait and landscape share showControls. Only the hide variants differ, in margins and
     * gravity.
     */
    private void showPortraitControls() {
        showControls();
    }

    private void showLandscapeControls() {
        showControls();
    }

    /**
     * Compact portrait mode shows only the mute button, centered horizontally with the PS margins.
     * hideControls runs first so these margins are applied after it.
     */
    private void hidePortraitControls() {
        hideControls();
        ((LinearLayout.LayoutParams) controlBtnLayout.getLayoutParams()).rightMargin = getResources()
                .getDimensionPixelSize(R.dimen.app_conf_mute_rMarginPS);
        ((LinearLayout.LayoutParams) controlBtnLayout.getLayoutParams()).bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.app_conf_mute_bMarginPS);
        controlBtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Compact landscape mode pins the lone mute button to the right with the LS margins.
     */
    private void hideLandscapeControls() {
        hideControls();
        ((LinearLayout.LayoutParams) controlBtnLayout.getLayoutParams()).rightMargin = getResources()
                .getDimensionPixelSize(R.dimen.app_conf_mute_rMarginLS);
        ((LinearLayout.LayoutParams) controlBtnLayout.getLayoutParams()).bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.app_conf_mute_bMarginLS);
        controlBtnLayout.setGravity(Gravity.RIGHT);
    }

    /**
     * Picks the compact layout from the orientation field, which onConfigurationChanged keeps up
     * to date.
     */
    public void hideControlsForOrientation() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideLandscapeControls();
        } else {
            hidePortraitControls();
        }
    }

    /**
     * true gives wrap-content width with weight 0. false gives match-parent width with weight 1,
     * so all buttons built this way split the row evenly.
     */
    private void setWrap(View view, boolean iswrap) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).width = iswrap ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = iswrap ? 0 : 1;
    }

    public abstract void prepareVideoView();

    public abstract void layoutVideoView();

    /**
     * Compact mode: a transparent bar with only the wrapped mute button. The margins are set by
     * the portrait and landscape callers.
     */
    private void hideControls() {
        controlsVisible = false;
        controlBtnLayout.setBackgroundColor(Color.TRANSPARENT);
        setWrap(muteBtn, true);
        speakerBtn.setVisibility(GONE);
        moreBtn.setVisibility(GONE);
        cameraBtn.setVisibility(GONE);
        hangUpBtn.setVisibility(GONE);
        // The mute icon and size depend on controlsVisible, so this call must come after the flag
        // is cleared.
        updateMuteButton();
    }

    /**
     * Full mode restores the bar background, the W margins, centered gravity and every button,
     * with the mute button stretched again.
     */
    private void showControls() {
        controlsVisible = true;
        controlBtnLayout.setBackgroundResource(R.color.app_conf_control_pannel_bg);
        ((LinearLayout.LayoutParams) controlBtnLayout.getLayoutParams()).rightMargin = getResources()
                .getDimensionPixelSize(R.dimen.app_conf_mute_rMarginW);
        ((LinearLayout.LayoutParams) controlBtnLayout.getLayoutParams()).bottomMargin = getResources()
                .getDimensionPixelSize(R.dimen.app_conf_mute_bMarginW);
        controlBtnLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        setWrap(muteBtn, false);
        speakerBtn.setVisibility(VISIBLE);
        moreBtn.setVisibility(VISIBLE);
        // The camera button appears only while in the call, and its icon and label are refreshed
        // at the same time.
        if (inCall) {
            cameraBtn.setVisibility(VISIBLE);
            updateCameraButton();
        }
        hangUpBtn.setVisibility(VISIBLE);
        updateMuteButton();
    }

    public abstract void onCameraReady();

    /**
     * Pushes the current speaker and mic flags to CallManager and redraws every button, for use
     * after the audio state may have drifted.
     */
    public void syncAudio() {
        applySpeakerState();
        applyMicState();
        updateButtons();
    }

    /**
     * Stores the conference and reapplies everything that depends on it.
     */
    public void setConf(ConfInfo conference) {
        this.conference = conference;
        // The mute-all and unmute-all entries appear only when the conference has more than two
        // members.
        if (conference.getTotalCount() > 2) {
            muteAllLayout.setVisibility(VISIBLE);
            unmuteAllLayout.setVisibility(VISIBLE);
        } else {
            muteAllLayout.setVisibility(GONE);
            unmuteAllLayout.setVisibility(GONE);
        }
        checkVideoMode();
        // If this panel is sharing but the conference names another sharer, the local share is
        // ended and the unchanged camera state is reported.
        if (sharing && !AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(conference.sharerNumber)) {
            endShare();
            controller.setCameraState(AccountData.getInstance().getBindphonenumber(), cameraEnabled, null);
        }
        raiseHandView.setData(conference);
        livingView.setVisibility(conference.isLiving() ? VISIBLE : GONE);
    }

    public void setController(ConfRecordStore controller) {
        this.controller = controller;
    }

    public void setLivingView(View livingView) {
        this.livingView = livingView;
    }

    /**
     * The view is handed to the controller only if setController has already run, so setController
     * must be called first.
     */
    public void setRemoteVideoView(View remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
        if (controller != null) {
            controller.setVideoWindow(remoteVideoView);
        }
    }

    public void setShareBtn(View shareBtn) {
        this.shareBtn = shareBtn;
    }

    /**
     * Tapping the camera view switches between front and back cameras through switchCamera.
     */
    public void setCameraView(ImageView cameraView) {
        this.cameraView = cameraView;
        this.cameraView.setOnClickListener(view -> switchCamera());
    }

    public void setStatusPannel(StatusPannel statusPannel) {
        this.statusPannel = statusPannel;
    }

    /**
     * Re-enables and redraws the mute, speaker, more and hang-up controls in one pass.
     */
    public void updateButtons() {
        enableMuteButton();
        updateMuteButton();
        enableSpeakerButton();
        updateSpeakerButton();
        enableMoreButton();
        updateMoreText();
        updateHangUpText();
    }

    public void enableMuteButton() {
        muteBtn.setEnabled(true);
    }

    /**
     * Redraws the mute control and starts or stops the volume timer to match.
     */
    public void updateMuteButton() {
        // Without an active call the mic cannot carry audio, so the button always shows the
        // unmuted-off icon and the Unmute label.
        boolean isOperator = controller.isCallActive();
        boolean isControllerVisible = isControlsVisible();
        int muteIcon = isControllerVisible ? R.drawable.app_conf_mute_icon_n : R.drawable.app_conf_mute_icon_n_land;
        int unmuteIcon = isControllerVisible ? R.drawable.app_conf_mute_icon_h : R.drawable.app_conf_mute_icon_h_land;
        // Full mode uses the regular button width. Compact mode uses the landscape mute image
        // width, applied to both width and height.
        int width = isControllerVisible ? getResources().getDimensionPixelSize(R.dimen.app_conf_btn_w) :
                getResources().getDimensionPixelSize(R.dimen.app_conf_mute_img_wL);
        muteIV.getLayoutParams().width = width;
        muteIV.getLayoutParams().height = width;

        // With an active call the icon follows micEnabled, and startVolumeTimer restarts the timer
        // on every redraw.
        if (isOperator) {
            muteIV.setImageResource(micEnabled ? muteIcon : unmuteIcon);
            if (muteTV != null) {
                muteTV.setSelected(!micEnabled);
                muteTV.setVisibility(VISIBLE);
                muteTV.setText(micEnabled ? R.string.app_conf_mute : R.string.app_conf_unmute);
            }
            startVolumeTimer();
        } else {
            muteIV.setImageResource(unmuteIcon);
            if (muteTV != null) {
                muteTV.setSelected(false);
                muteTV.setVisibility(VISIBLE);
                muteTV.setText(R.string.app_conf_unmute);
            }
            stopVolumeTimer();
        }

        // The listener is told the mic state on every redraw, not only when it changes.
        if (micStateListener != null) {
            micStateListener.onMicChanged(micEnabled);
        }
    }

    /**
     * The dialog is built once under dialogLock and then reused. Confirming starts a SIP call and
     * shows a toast.
     */
    private void showChooseAudioDialog() {
        if (audioAlert == null) {
            synchronized (dialogLock) {
                if (audioAlert == null) {
                    audioAlert = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.app_conf_choose_audio_title)
                            .setMessage(R.string.app_conf_choose_audio_msg)
                            .setPositiveButton(R.string.app_conf_choose_audio_confirm, (dialog, which) -> {
                                controller.startSipCall();
                                controller.showToast(R.string.app_conf_choose_audio_confirm_alert);
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .create();
                }
            }
        }
        // It is shown only when not already visible, so repeated requests do not stack dialogs.
        if (!audioAlert.isShowing()) {
            audioAlert.show();
        }
    }

    /**
     * Prompt shown when the host asks this user to unmute. The dialog is built once and reused.
     */
    private void showUnmuteAlert() {
        if (unmuteAlert == null) {
            synchronized (dialogLock) {
                if (unmuteAlert == null) {
                    unmuteAlert = new AlertDialog.Builder(getContext())
                            .setMessage(R.string.app_conf_host_unmute_you_msg)
                            .setPositiveButton(R.string.app_conf_host_unmute_you_unmute, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the mic is already on, only a toast is shown. Otherwise
                                    // the mic is toggled on and reported to the server.
                                    if (micEnabled) {
                                        controller.showToast(micEnabled ? R.string.app_conf_mic_enabled
                                                : R.string.app_conf_mic_disabled);
                                    } else {
                                        toggleMicAndNotify();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.app_conf_host_unmute_you_mute, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining dismisses the dialog and reports the current,
                                    // still-muted mic state back to the server.
                                    dialog.dismiss();
                                    controller.setMicState(AccountData.getInstance().getBindphonenumber(), micEnabled, null);
                                }
                            })
                            .create();
                }
            }
        }
        if (!unmuteAlert.isShowing()) {
            unmuteAlert.show();
        }
    }

    /**
     * Starts the periodic task that animates the mic level while unmuted and prompts when speech
     * is detected while muted.
     */
    private void startVolumeTimer() {
        // Stopping first keeps at most one timer running, since updateMuteButton calls this method
        // on every redraw.
        stopVolumeTimer();
        volumeTimer = new Timer();
        volumeTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Each run stops quietly when the panel is destroyed, CallManager has no core,
                    // or there is no current call.
                    if (destroyed.get()) {
                        return;
                    }
                    if (CallManager.getCore() == null) {
                        return;
                    }
                    Call call = CallManager.getCore().getCurrentCall();
                    if (call == null) {
                        return;
                    }
                    if (micEnabled) {
                        // 根据录音音量分级刷新麦克风图标的音量动画
                        float volume = call.getRecordVolume();
                        // The record volume is clamped to the range -45 to -0.01 and divided by
                        // 45, giving k from -1 up to just below 0. For example, a volume of -22.5
                        // gives k = -0.5, and -60 gives k = -1.
                        double k = (volume < -45 ? -45 : volume >= 0 ? -0.01 : volume) / 45;
                        boolean visible = isControlsVisible();
                        // With controls visible: level 4347 and total 10000-4347-434 = 5219. With
                        // k = -0.5, deltaLevel = (int)((5219-2609.5)/4) = 652, so the levels run
                        // 4347, 4999, 5651, 6303, 6955. With k = -1 the step is 0 and the icon
                        // stays at its base level.
                        int level = visible ? 4347 : 4177;
                        double total = 10000 - level - (visible ? 434 : 2531);
                        int deltaLevel = (int) ((total + k * total) / 4);
                        // With volumeInterval at 100, each of the ten steps below sleeps 25 ms. A
                        // run therefore takes about 250 ms, and the Timer's single thread delays
                        // the next run until it ends.
                        int sleepMs = volumeInterval / 4;
                        for (int i = 0; i < 5; i++) {
                            uiHandler.obtainMessage(MSG_VOLUME_LEVEL, i * deltaLevel + level, 0)
                                    .sendToTarget();
                            Thread.sleep(sleepMs);
                        }
                        for (int i = 4; i >= 0; i--) {
                            uiHandler.obtainMessage(MSG_VOLUME_LEVEL, i * deltaLevel + level, 0)
                                    .sendToTarget();
                            Thread.sleep(sleepMs);
                        }
                    } else {
                        // 静音时检测到说话，提示用户打开麦克风
                        float volume = call.getMutedRecordVolume();
                        if (volume > mutedVolumeThreshold) {
                            // Example: muted at t=0 and a reading of -5 arrives. At 3 s nothing
                            // happens because 3000 < 5000. At 6 s a prompt is sent, autoMuted
                            // becomes true and the clock restarts, so the next prompt needs more
                            // than 30 s.
                            if (autoMuted && System.currentTimeMillis() - lastSpeakTime > longSilenceMs ||
                                    !autoMuted && System.currentTimeMillis() - lastSpeakTime > shortSilenceMs) {
                                autoMuted = true;
                                lastSpeakTime = System.currentTimeMillis();
                                uiHandler.sendEmptyMessage(MSG_MUTE_SPEAK);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.e(e);
                }
            }
        };
        // The first run starts immediately, then the task repeats every volumeInterval ms.
        volumeTimer.schedule(volumeTask, 0, volumeInterval);
    }

    /**
     * Cancelling the Timer ends its thread and any future runs. A run already in progress finishes
     * its current loop.
     */
    private void stopVolumeTimer() {
        try {
            if (volumeTimer != null) {
                volumeTimer.cancel();
            }
            if (volumeTask != null) {
                volumeTask.cancel();
            }

        } catch (Throwable e) {
            Log.e(e);
        }
    }

    public void updateHangUpText() {
        if (hangUpTV != null) {
            hangUpTV.setVisibility(VISIBLE);
        }
    }

    public void updateMoreText() {
        if (moreTV != null) {
            moreTV.setVisibility(VISIBLE);
        }
    }

    /**
     * In compact mode nothing is shown; showControls brings the button back later while in the
     * call.
     */
    public void showCameraButton() {
        if (controlsVisible) {
            cameraBtn.setVisibility(VISIBLE);
        }
    }

    public void updateCameraButton() {
        // The camera counts as on only when enabled in SYSTEM mode, so an active Alphalong camera
        // shows the off state here.
        boolean isSelected = cameraEnabled && ShareMode.SYSTEM == shareMode;
        // The selected state is inverted: the icon and label are selected while the camera is off.
        cameraIV.setSelected(!isSelected);
        if (cameraTV != null) {
            cameraTV.setSelected(!isSelected);
            cameraTV.setText(isSelected ? R.string.camera_close : R.string.camera_open);
        }
        // The switch-camera view is visible only while the phone camera is on.
        cameraView.setVisibility(!isSelected ? GONE : VISIBLE);
    }

    /**
     * Used when leaving the call. It also hides the switch-camera view.
     */
    public void hideCameraButton() {
        cameraBtn.setVisibility(GONE);
        cameraView.setVisibility(GONE);
    }

    public void applyMicState() {
        CallManager.setMicEnabled(micEnabled);
    }

    public void applySpeakerState() {
        if (speakerOn) {
            CallManager.enableSpeaker();
        } else {
            CallManager.disableSpeaker();
        }
    }

    /**
     * Selected while the speaker is on, when the label reads app_conf_receiver; otherwise it reads
     * app_conf_speaker.
     */
    public void updateSpeakerButton() {
        speakerIV.setSelected(speakerOn);
        if (speakerTV != null) {
            speakerTV.setSelected(speakerOn);
            speakerTV.setVisibility(VISIBLE);
            speakerTV.setText(speakerOn ? R.string.app_conf_receiver : R.string.app_conf_speaker);
        }
    }

    public void enableMoreButton() {
        moreBtn.setEnabled(true);
    }

    /**
     * The share indicator is visible only while this panel is sharing.
     */
    public void updateShareButton() {
        shareBtn.setVisibility(sharing ? VISIBLE : GONE);
    }

    public void enableSpeakerButton() {
        speakerBtn.setEnabled(true);
    }

    public void ensureSpeechMode() {
        if (!conference.isSpeechMode()) {
            setVideoMode(ConfInfo.VideoMode.speech);
        }
    }

    /**
     * Both add methods append to the same list, and a callback added twice runs twice.
     */
    public void addCallback(CameraController.OpenCallback callback) {
        callbacks.add(callback);
    }

    public void addOpenCallback(CameraController.OpenCallback callback) {
        callbacks.add(callback);
    }

    /**
     * Each callback runs in its own try, so one failure does not stop the rest.
     */
    public void notifyCameraCallbacks() {
        try {
            for (CameraController.OpenCallback callback : callbacks) {
                try {
                    callback.onOpened();
                } catch (Throwable e) {
                    Log.e(e);
                }
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    /**
     * 监听配置变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // With rotation locked, nothing is recomputed, including the orientation field.
        if (DeviceUtil.isOrientationLocked(getContext())) { // 如果禁止屏幕旋转则不处理
            return;
        }
        orientation = newConfig.orientation;
        // With the camera on, the engine re-applies the orientation with the push URL and true. If
        // only the filter preview is showing, it passes false and an empty URL. Either way the
        // registered callbacks run once the engine has re-applied the orientation.
        if (cameraEnabled) {
            if (videoEngine != null) {
                videoEngine.setScreenOrientation(orientation, true, conference.getPushUrl(),
                        () -> notifyCameraCallbacks());
            }
        } else {
            if (previewPopup != null && previewPopup.isShowing()) {
                if (videoEngine != null) {
                    videoEngine.setScreenOrientation(orientation, false, "",
                            () -> notifyCameraCallbacks());
                }
            }
        }

        // The current full or compact mode is reapplied in the layout variant for the new
        // orientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isControlsVisible()) {
                showLandscapeControls();
            } else {
                hideLandscapeControls();
            }
        } else {
            if (isControlsVisible()) {
                showPortraitControls();
            } else {
                hidePortraitControls();
            }
        }
    }

    public void disableOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Releases media and system hooks when the panel goes away. Each step sits in one try, so a
     * failure skips the remaining steps in that block.
     */
    public void destroy() {
        try {
            // destroyed is set first so the volume task and call-interface callbacks stop while
            // teardown runs.
            destroyed.compareAndSet(false, true);
            if (videoEngine != null) {
                videoEngine.stopPublish();
                videoEngine.release();
            }
            if (screenShareHelper.isPreviewing()) {
                screenShareHelper.stopPreview();
            }
            controller.stopScreenCapture();
            CallManager.getCallHandler().setCallInterface(null);
            ScreenCaptureMonitor.setListener(null);
            this.disableOrientationListener();
            // The receiver registered in init() is removed here.
            BroadcastUtil.unregister(getContext(), deviceReceiver);
            // For SIP video, the native preview and video windows are cleared so the core stops
            // drawing into this panel's views.
            if (conference.isSipVideo() && CallManager.getCore() != null) {
                CallManager.getCore().setNativePreviewWindowId(null);
                CallManager.getCore().setNativeVideoWindowId(null);
            }
        } catch (Throwable e) {
            Log.e(e);
        }
        // This sits outside the try, so the volume timer stops even if an earlier step threw.
        stopVolumeTimer();
    }

    /**
     * Leaves the conference session: it stops the player, unregisters, ends an active call,
     * cancels a pending visitor switch, returns audio to the earpiece and normal mode, and clears
     * ConfNotifier. It does not fire endCallback.
     */
    public void leave() {
        destroyed.compareAndSet(false, true);
        exiting = true;
        controller.stopPlayer();
        controller.unregister();
        // The call is terminated only if a handler exists and the controller reports it active.
        if (CallManager.getCallHandler() != null && controller.isCallActive()) {
            CallManager.getCallHandler().terminateCurrentCallOrConferenceOrAll();
        }
        cancelVisitorSwitch();
        CallManager.getAudioHelper().routeAudioToEarPiece();
        CallManager.getAudioHelper().setAudioManagerModeNormal();
        ConfNotifier.clear();
    }

    /**
     * Only updates the flags. Leaving clears cameraEnabled without stopping a running camera.
     */
    public void setInCall(boolean inCall) {
        this.inCall = inCall;
        if (!inCall) {
            // 退会清空摄像头状态
            cameraEnabled = false;
        }
    }

    /**
     * Re-syncs listeners and the camera button with the current in-call state, and restarts the
     * camera if it was left enabled, for example after refreshState.
     */
    public void refreshInCall() {
        if (hostStateListener != null) {
            hostStateListener.onHostChanged(inCall);
        }
        if (inCall) {
            showCameraButton();
            updateCameraButton();
            if (cameraEnabled) {
                startCamera();
            }
        }
    }

    /**
     * Turning on is refused with a toast when the camera is unavailable. Turning off always
     * proceeds.
     */
    public void toggleCamera() {
        if (!cameraEnabled && !DeviceUtil.isCameraAvailable()) {
            controller.showToast(R.string.app_conf_camera_in_use);
            return;
        }
        cameraEnabled = !cameraEnabled;
        conference.setCameraOn(cameraEnabled);
        // In Alphalong mode the live listener fires here. In SYSTEM mode it fires from
        // startCamera's open callback or from stopCamera.
        if (ShareMode.THIRD_ALPHALONG == shareMode) {
            if (liveStateListener != null) {
                liveStateListener.onLiveChanged(inCall, cameraEnabled);
            }
        }

        if (cameraEnabled) {
            if (ShareMode.THIRD_ALPHALONG == shareMode) {
                alphaView.setVisibility(VISIBLE);
                // In Alphalong mode, this user's member camera state is set to "1", the conference
                // is pushed to ConfNotifier, and the helper previews into alphaView.
                conference.getMember(AccountData.getInstance().getBindphonenumber()).setCameraState("1");
                ConfNotifier.updateConf(conference);
                screenShareHelper.setPreviewView(alphaView);
                // If the helper is not yet connected it connects first. The later
                // ALPHALONG_PREVIEW_START broadcast then starts the push in the receiver from
                // init().
                if (screenShareHelper.isConnected()) {
                    screenShareHelper.startPreview();
                } else {
                    screenShareHelper.connect();
                }
            } else {
                // The button is redrawn before the camera starts, so the UI shows the new state
                // while the engine opens.
                updateCameraButton();
                startCamera();
            }
        } else {
            if (ShareMode.THIRD_ALPHALONG == shareMode) {
                alphaView.setVisibility(GONE);
                // The Alphalong path hides its preview view and tears the helper down. The SYSTEM
                // path stops publishing.
                stopAlphalong();
            } else {
                updateCameraButton();
                stopCamera();
            }
        }
    }

    private void openCamera(CameraController.OpenCallback callback) {
        createVideoView();
        if (cameraEnabled) {
            if (videoView != null) {
                videoView.setVisibility(VISIBLE);
            }
        }
        // The engine needs videoView, so the view is created first. If the view is still null, or
        // is SIP video's TextureView, no engine is made and the callback never fires.
        createVideoEngine();
        if (videoEngine != null) {
            // Once open, layout runs before the subclass hook and the caller's callback, so both
            // see a laid-out view.
            videoEngine.startCamera(new CameraController.OpenCallback() {
                @Override
                public void onOpened() {
                    layoutVideoView();

                    onCameraReady();

                    if (callback != null) {
                        callback.onOpened();
                    }
                }
            });
        }
    }

    /**
     * Views and collaborators wired by initViews or by setters. The label TextViews may be missing
     * from a subclass layout, and the update methods null-check them.
     */
    public StatusPannel statusPannel;
    public ConfRecordStore controller;
    public LinearLayout controlBtnLayout;
    public View muteBtn;
    public View speakerBtn;
    public View moreBtn;
    public View cameraBtn;
    public View hangUpBtn;

    public ImageView muteIV;
    public ImageView speakerIV;
    public ImageView moreIV;
    public ImageView cameraIV;
    public ImageView qualityIV;

    public TextView muteTV;
    public TextView speakerTV;
    public TextView moreTV;
    public TextView cameraTV;
    public TextView hangUpTV;

    public ImageView cameraView;
    public ImageView hangUpIV;
    public TextView switchVideoModeTV;
    public View switchVideoModeLayout;
    public ImageView switchVideoModeIV;
    public TextView muteAllTV;
    public View unmuteAllLayout;
    public ImageView muteAllIV;
    public TextView unmuteAllTV;
    public View muteAllLayout;
    public ImageView unmuteAllIV;

    /**
     * Set from outside through setShareBtn and shown only while sharing.
     */
    public View shareBtn;
    public ConfRaiseHandView raiseHandView;
    public View livingView;

    /**
     * Created by MoreClickListener the first time someone else is already sharing, and reused
     * after that.
     */
    public ActionPopup sharingDialog;

    public AlphalongHelper screenShareHelper;
    public View alphaView;

    /**
     * Called from every constructor: it computes button spacing, inflates and wires the views, and
     * registers call, capture and broadcast hooks that destroy() later removes.
     */
    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The gap between five buttons over six spaces is capped at the dp14 size. For example, a
        // 1080 px screen with 150 px buttons gives (1080-750)/6 = 55, which is then lowered to
        // dp14 if that is smaller.
        btnSpacing = (dm.widthPixels - getContext().getResources().getDimensionPixelSize(R.dimen.app_conf_btn_w) * 5) / 6;
        btnSpacing = btnSpacing > getContext().getResources().getDimensionPixelOffset(R.dimen.dp14) ?
                getContext().getResources().getDimensionPixelOffset(R.dimen.dp14) :
                btnSpacing;
        // The subclass layout must be inflated before initViews looks up the views.
        inflateLayout();
        initViews();
        confApi = new ConfApi(getContext());
        callInterface = new CallActivityInterface() {
            @Override
            public void resetCallControlsHidingTimer() {

            }

            @Override
            public void refreshInCallActions() {
                if (destroyed.get()) {
                    return;
                }
                // Audio route refreshes are skipped while the call state is busy, and after
                // destroy.
                if (CallManager.isReady() && CallManager.getCallState().isBusy()) {
                    return;
                }
                refreshAudioRoute();
            }
        };
        // The interface is registered only when CallManager is ready. destroy() clears it again.
        if (CallManager.isReady() && CallManager.getCallHandler() != null) {
            CallManager.getCallHandler().setCallInterface(callInterface);
        }
        // If screen capture stops from outside while sharing, toggleShare tells the server the
        // share ended.
        ScreenCaptureMonitor.setListener(new ScreenCaptureMonitor.Listener() {
            @Override
            public void onStop() {
                if (sharing) {
                    toggleShare();
                }
            }
        });
        screenShareHelper = new AlphalongHelper(getContext());
        // The device disconnecting turns an active Alphalong camera off and reports it. A preview
        // start begins the push, but only while in the call with the Alphalong camera on.
        deviceReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if ("ALPHALONG_DEVICE_DISCONNECTED".equals(intent.getAction())) {
                    if (cameraEnabled && ShareMode.THIRD_ALPHALONG == shareMode) {
                        toggleCameraAndNotify();
                        controller.showToast(cameraEnabled ? R.string.app_conf_camera_enabled
                                : R.string.app_conf_camera_disabled);
                    }
                } else if ("ALPHALONG_PREVIEW_START".equals(intent.getAction())) {
                    if (inCall && cameraEnabled && ShareMode.THIRD_ALPHALONG == shareMode) {
                        startAlphalongPush();
                    }
                }
            }
        };
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("ALPHALONG_DEVICE_DISCONNECTED");
        receiverFilter.addAction("ALPHALONG_RTMP_CONNECTION_SUCCESS");
        receiverFilter.addAction("ALPHALONG_PREVIEW_START");
        BroadcastUtil.register(getContext(), deviceReceiver, receiverFilter);
        // alphaView is taken from the helper before init(), and toggleCamera later shows or hides
        // it.
        alphaView = screenShareHelper.getPreviewView();
        screenShareHelper.init();
    }

    public IntentFilter receiverFilter;
    public BroadcastReceiver deviceReceiver;

    /**
     * The listener is created once and reused across enable and disable calls.
     */
    public void enableOrientationListener() {
        if (orientationListener == null) {
            orientationListener = new DeviceOrientationListener(getContext());
        }
        orientationListener.enable();
    }

    public void initViews() {
        controlBtnLayout = (LinearLayout) findViewById(R.id.control_btn_layout);
        muteBtn = findViewById(R.id.mute);
        // Each button listener gets this panel as owner, and all of them go through
        // ThrottledClickListener.isThrottled first.
        muteBtn.setOnClickListener(new MuteClickListener(this));
        speakerBtn = findViewById(R.id.speaker);
        speakerBtn.setOnClickListener(new SpeakerClickListener(this));
        moreBtn = findViewById(R.id.more);
        moreBtn.setOnClickListener(new MoreClickListener(this));
        cameraBtn = findViewById(R.id.camera);
        cameraBtn.setOnClickListener(new CameraClickListener(this));

        muteIV = (ImageView) findViewById(R.id.muteIV);
        speakerIV = (ImageView) findViewById(R.id.speakerIV);
        moreIV = (ImageView) findViewById(R.id.moreIV);
        cameraIV = (ImageView) findViewById(R.id.cameraIV);

        muteTV = (TextView) findViewById(R.id.muteTV);
        speakerTV = (TextView) findViewById(R.id.speakerTV);
        moreTV = (TextView) findViewById(R.id.moreTV);
        hangUpTV = (TextView) findViewById(R.id.hangUpTV);
        cameraTV = (TextView) findViewById(R.id.cameraTV);

        hangUpBtn = findViewById(R.id.hangUp);
        hangUpIV = (ImageView) findViewById(R.id.hangUpIV);
        hangUpBtn.setOnClickListener(new HangUpClickListener(this));

        switchVideoModeTV = (TextView) findViewById(R.id.switch_videomode);
        switchVideoModeLayout = findViewById(R.id.switch_videomode_layout);
        switchVideoModeIV = (ImageView) findViewById(R.id.switch_videomode_iv);
        // The video-mode, mute-all and unmute-all views are optional in a subclass layout, hence
        // the null checks.
        if (switchVideoModeLayout != null) {
            switchVideoModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to the mode that the label shows.
                    if (conference.isSpeechMode()) {
                        setGridMode();
                    } else {
                        setVideoMode(ConfInfo.VideoMode.speech);
                    }
                }
            });
        }
        muteAllLayout = findViewById(R.id.mute_all_layout);
        muteAllTV = (TextView) findViewById(R.id.mute_all);
        muteAllIV = (ImageView) findViewById(R.id.mute_all_iv);
        if (muteAllLayout != null) {
            muteAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the host gets the mute menu. Others get a no-permission toast.
                    if (controller.isSelfHost()) {
                        controller.showMuteMenu();
                    } else {
                        controller.showToast(R.string.app_conf_mute_all_no_right);
                    }
                }
            });
        }
        unmuteAllLayout = findViewById(R.id.unmute_all_layout);
        unmuteAllTV = (TextView) findViewById(R.id.unmute_all);
        unmuteAllIV = (ImageView) findViewById(R.id.unmute_all_iv);
        if (unmuteAllLayout != null) {
            unmuteAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controller.isSelfHost()) {
                        controller.showUnmuteMenu();
                    } else {
                        controller.showToast(R.string.app_conf_mute_cancel_no_right);
                    }
                }
            });
        }
        // All five buttons start stretched with equal weight. hideControls later wraps only the
        // mute button.
        setWrap(muteBtn, false);
        setWrap(speakerBtn, false);
        setWrap(hangUpBtn, false);
        setWrap(cameraBtn, false);
        setWrap(moreBtn, false);
    }

    public abstract void inflateLayout();

    /**
     * Creates the video view if needed and hands it to the controller as the preview window.
     */
    public void attachVideoView() {
        createVideoView();
        if (controller != null) {
            controller.setPreviewWindow(videoView);
        }
    }

    /**
     * Called from the call interface. With the speaker on and a headset connected, it switches to
     * the earpiece. Otherwise it only re-applies and redraws the current state.
     */
    public void refreshAudioRoute() {
        try {
            if (speakerOn) {
                if (controller.hasHeadsetConnected()) {
                    toggleSpeaker();
                } else {
                    applySpeakerState();
                    updateSpeakerButton();
                }
            } else {
                applySpeakerState();
                updateSpeakerButton();
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    /**
     * Rebuilds audio and camera UI from scratch. The speaker defaults on only without a headset,
     * and a muted mic schedules the visitor switch.
     */
    public void refreshState() {
        speakerOn = !controller.hasHeadsetConnected();
        applySpeakerState();
        applyMicState();
        updateButtons();
        if (inCall) {
            refreshInCall();
        } else {
            updateCameraButton();
        }
        if (!micEnabled) {
            scheduleSwitchToVisitor();
        }
    }

    /**
     * Full exit: shows progress, turns the camera off, stops capture, calls leave(), then in
     * finally hides progress and fires the end callback even after a failure.
     */
    public void quit() {
        try {
            controller.showProgress(R.string.wait, true);
            // A call log still marked NO_ANSWER is changed to CANCEL.
            if (CallLogManager.getInstance() != null && CallLogManager.getInstance().currentLog != null
                    && CallLogData.Status.NO_ANSWER == CallLogManager.getInstance().currentLog.status) {
                CallLogManager.getInstance().currentLog.status = CallLogData.Status.CANCEL;
            }
            if (cameraEnabled) {
                // The Alphalong camera is stopped without clearing cameraEnabled. The phone camera
                // goes through toggleCamera.
                if (ShareMode.THIRD_ALPHALONG == shareMode) {
                    stopAlphalong();
                } else {
                    toggleCamera();
                }
            }
            if (sharing) {
                // Capture is stopped locally only; no share update is sent to the server here.
                controller.stopScreenCapture();
            }
            leave();
        }  catch (Throwable e) {
            Log.e(e);
        } finally {
            try {
                controller.hideProgress();
                notifyEnd();
            } catch (Throwable th) {
                Log.e(th);
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void applyNewAngle() {
        // Rotation is only followed in speech mode.
        if (!conference.isSpeechMode()) {
            return;
        }
        appliedAngle = newAngle;
        // The device angle is turned into a screen rotation. For example, 270 gives (360-270)%360
        // = 90, which asks for landscape if the screen is portrait; 0 gives 0, which asks for
        // portrait if it is landscape.
        int rotation = (360 - appliedAngle) % 360;
        Log.d(TAG, "applyNewAngle.mNewAngle:" + newAngle + ";rotation:" + rotation);

        // This local reads the live configuration and shadows the orientation field.
        int orientation = getResources().getConfiguration().orientation;
        if ((rotation == 0 || rotation == 180) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ((rotation == 90 || rotation == 270) && orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    public OrientationEventListener orientationListener;

    /**
     * Failures in the end callback are logged and swallowed so callers in finally blocks continue.
     */
    private void notifyEnd() {
        try {
            if (endCallback != null) {
                endCallback.onEnd();
            }
        } catch (Throwable t) {
            Log.e(t);
        }
    }

    /**
     * The view type follows the conference, so conference must be set before the first call.
     */
    private void createVideoView() {
        if (videoView == null) {
            synchronized (dialogLock) {
                if (videoView == null) {
                    if (conference.isSipVideo()) {
                        videoView = new TextureView(getContext());
                    } else {
                        videoView = new SurfaceView(getContext());
                    }
                }
            }
        }
    }

    private void createVideoEngine() {
        // The publishers draw into a SurfaceView; SIP video's TextureView gets no engine.
        if (!(videoView instanceof SurfaceView)) {
            return;
        }
        if (videoEngine == null) {
            synchronized (dialogLock) {
                if (videoEngine == null) {
                    // The subclass prepares videoView before the engine takes it.
                    prepareVideoView();
                    if (conference.isRtc()) {
                        videoEngine = new RtcStreamController(getContext(), (SurfaceView)videoView);
                    } else {
                        videoEngine = new RtmpPublisher(getContext(), (SurfaceView)videoView);
                    }
                    if (conference != null) {
                        videoEngine.setConference(conference);
                    }
                }
            }
        }
    }

    /**
     * SIP video asks the controller to enable the camera, but only with an active call. Otherwise
     * the engine opens the camera and publishes to the push URL once it is open.
     */
    public void startCamera() {
        if (conference.isSipVideo()) {
            if (controller.isCallActive()) {
                controller.enableCamera();
            } else {
                controller.showToast(R.string.app_conf_turn_on_mic_first);
            }
        } else {
            openCamera(new CameraController.OpenCallback() {
                @Override
                public void onOpened() {
                    if (liveStateListener != null) {
                        liveStateListener.onLiveChanged(inCall, cameraEnabled);
                    }
                    videoEngine.startPublish(conference.getPushUrl());
                }
            });
        }
    }

    /**
     * Hides the video view. SIP video disables the camera through the controller; the engine path
     * stops publishing on a separate thread so the caller does not wait.
     */
    public void stopCamera() {
        if (videoView != null) {
            videoView.setVisibility(INVISIBLE);
        }
        if (conference.isSipVideo()) {
            if (controller.isCallActive()) {
                controller.disableCamera();
            } else {
                controller.showToast(R.string.app_conf_not_in_sip);
            }
        } else if (videoEngine != null) {
            new Thread(() -> {
                try {
                    videoEngine.stopPublish();
                } catch (Throwable e) {
                    Log.e(e);
                }
            }).start();
        }
        // By this point cameraEnabled is already false, so the listener sees the camera off.
        if (liveStateListener != null) {
            liveStateListener.onLiveChanged(inCall, cameraEnabled);
        }
    }

    /**
     * Moves a non-visitor to listening through the controller's player. It does nothing after
     * destroy or when already in visitor mode.
     */
    public void switch2visitor() {
        try {
            if (destroyed.get()) {
                return;
            }
            if (conference.isVisitorMode()) {
                return;
            }
            // Without a voice URL, the switch is retried after the conference's switch delay
            // instead of failing.
            if (TextUtils.isEmpty(conference.meetingVoiceUrl)) {
                scheduleSwitchToVisitor();
                Log.e(TAG, "switch2visitor.meetingVoiceUrl is empty");
            } else {
                // audioMode "2" is set before the player starts.
                conference.audioMode = "2";
                controller.startPlayer();
                Log.e(TAG, "switch2visitor.change");
            }
        } catch (Throwable e) {
            Log.e(e);
        }
    }

    /**
     * Removes the self-reposting runnable and forgets it, so startQualityMonitor can start a fresh
     * one.
     */
    public void stopQualityMonitor() {
        if (qualityRunnable != null) {
            uiHandler.removeCallbacks(qualityRunnable);
            qualityRunnable = null;
        }
    }

    public Runnable qualityRunnable;
    /**
     * Resumes the engine if the camera is on, then restarts quality polling. pause() reverses
     * both.
     */
    public void resume() {
        try {
            if (cameraEnabled && videoEngine != null) {
                videoEngine.resume();
            }
        } catch (Throwable e) {
            Log.e(e);
        }
        startQualityMonitor();
    }

    public void pause() {
        try {
            if (cameraEnabled && videoEngine != null) {
                videoEngine.pause();
            }
        } catch (Throwable e) {
            Log.e(e);
        }
        stopQualityMonitor();
    }

    /**
     * Flips the mic, pushes it to CallManager and the conference, and redraws. It does not report
     * to the server.
     */
    private void toggleMic() {
        micEnabled = !micEnabled;
        CallManager.setMicEnabled(conference.micOn = micEnabled);
        // Unmuting clears the prompt state. Muting stamps lastSpeakTime, so the first speech
        // prompt needs shortSilenceMs to pass.
        if (micEnabled) {
            autoMuted = false;
        } else {
            lastSpeakTime = System.currentTimeMillis();
        }
        updateMuteButton();
        // A muted mic schedules the move to visitor audio, and an open mic cancels it.
        if (micEnabled) {
            cancelVisitorSwitch();
        } else {
            scheduleSwitchToVisitor();
        }
    }

    /**
     * Prompt shown when the host asks this user to turn the camera on. It is built once and
     * reused.
     */
    private void showOpenCameraAlert() {
        if (cameraAlert == null) {
            synchronized (dialogLock) {
                if (cameraAlert == null) {
                    cameraAlert = new AlertDialog.Builder(getContext())
                            .setMessage(sharing ? R.string.app_conf_host_open_camera_alert_message_while_sharing
                                    : R.string.app_conf_host_open_camera_alert_message)
                            .setPositiveButton(R.string.app_conf_host_open_camera_alert_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // While sharing, the share change is sent first, and only in
                                    // its callback is the share ended, the call entered and the
                                    // camera turned on. Camera and share never run together.
                                    if (sharing) {
                                        controller.updateScreenShare("1", "1", new ConfRecordStore.ActionCallback() {
                                            @Override
                                            public void onResult(String action, boolean isOpen) {
                                                endShare();
                                                if (!inCall) {
                                                    toggleInCall();
                                                }
                                                if (!cameraEnabled) {
                                                    toggleCameraAndNotify();
                                                }
                                            }
                                        });
                                    } else {
                                        if (!inCall) {
                                            toggleInCall();
                                        }
                                        if (!cameraEnabled) {
                                            toggleCameraAndNotify();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.app_conf_host_open_camera_alert_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining reports the current camera state, which is true
                                    // only when in the call with the camera on.
                                    controller.setCameraState(AccountData.getInstance().getBindphonenumber(), inCall && cameraEnabled, null);
                                }
                            })
                            .create();
                }
            }
        }
        if (!cameraAlert.isShowing()) {
            // The dialog is reused, so its message follows the share state of each showing.
            cameraAlert.setMessage(getContext().getString(sharing ? R.string.app_conf_host_open_camera_alert_message_while_sharing
                    : R.string.app_conf_host_open_camera_alert_message));
            cameraAlert.show();
        }
    }

    /**
     * Refused with a toast when the device has one camera or none. Without an engine it does
     * nothing.
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() <= 1) {
            controller.showToast(R.string.app_conf_only_one_camera_cant_switch);
            return;
        }
        if (videoEngine != null) {
            videoEngine.switchCamera();
        }
    }

    /**
     * Each setter changes mode only when the conference is not already in it.
     */
    public void setGridMode() {
        if (!conference.isGridMode()) {
            setVideoMode(ConfInfo.VideoMode.grid);
        }
    }

    public void setLockMode() {
        if (!conference.isLockMode()) {
            setVideoMode(ConfInfo.VideoMode.lock);
        }
    }

    /**
     * The label and icon show the mode a tap on switchVideoModeLayout will switch to: grid while
     * in speech mode, speech otherwise.
     */
    public void setVideoMode(ConfInfo.VideoMode videoMode) {
        conference.videoMode = videoMode;
        switchVideoModeTV.setText(conference.isSpeechMode() ? R.string.app_conf_video_mode_grid
                : R.string.app_conf_video_mode_speech);
        switchVideoModeIV.setImageResource(conference.isSpeechMode() ? R.drawable.app_conf_video_view_grid
                : R.drawable.app_conf_video_view_speech);
        if (videoModeListener != null) {
            videoModeListener.onVideoModeChanged(conference.videoMode);
        }
    }

    /**
     * Pushes the Alphalong stream to the controller's conference URL.
     */
    public void startAlphalongPush() {
        screenShareHelper.startPush(controller.getConfUrl());
    }

    /**
     * Hides the Alphalong preview and disconnects the helper, leaving cameraEnabled to the caller.
     */
    public void stopAlphalong() {
        if (alphaView != null) {
            alphaView.setVisibility(INVISIBLE);
        }
        screenShareHelper.stopPreview();
        screenShareHelper.disconnect();
    }

    /**
     * Shows the camera filter preview popup, sized to the screen minus the status and navigation
     * bars. The camera is opened first if the conference has not opened it yet.
     */
    public void showFilterPreview() {
        if (previewPopup == null) {
            synchronized (dialogLock) {
                if (previewPopup == null) {
                    previewPopup = new CameraPreviewPopup((Activity) getContext());
                    previewPopup.setConference(conference);
                    previewPopup.controlPannel = this;
                }
            }
        }
        if (!previewPopup.isShowing()) {
            if (conference.cameraOpened) {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels - DeviceUtil.getStatusBarHeight(getContext()) -
                        DeviceUtil.getNavigationBarHeight((Activity) getContext());
                int[] size = fitPreviewSize(width, height);
                previewPopup.show(size[0], size[1]);
            } else {
                // The preview orientation is set from the current landscape state before the
                // camera opens.
                CameraController.getInstance().setPreviewOrientation(getContext(),
                        DeviceUtil.isLandscape(getContext()) ? Configuration.ORIENTATION_LANDSCAPE //横屏
                     : Configuration.ORIENTATION_PORTRAIT);
                openCamera(new CameraController.OpenCallback() {
                    @Override
                    public void onOpened() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DisplayMetrics dm = new DisplayMetrics();
                                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int width = dm.widthPixels;
                                int height = dm.heightPixels - DeviceUtil.getStatusBarHeight(getContext()) -
                                        DeviceUtil.getNavigationBarHeight((Activity) getContext());
                                int[] size = fitPreviewSize(width, height);
                                previewPopup.show(size[0], size[1]);
                            }
                        });
                    }
                });
            }

        }
    }

    /**
     * Shrinks the given area to the engine output's aspect ratio. For example, a 1280x720 output
     * in portrait gives 720x1280, ratio 0.5625, against a 1080x2000 area with ratio 0.54. The
     * preview is relatively wider, so height becomes 1280/720*1080 = 1920, giving {1080, 1920}.
     */
    public int[] fitPreviewSize(int width, int height) {
        if (videoEngine != null) {
            int[] res = videoEngine.getOutputSize();
            if (res != null && res.length == 2) {
                int pw;
                int ph;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pw = Math.min(res[0], res[1]);
                    ph = Math.max(res[0], res[1]);
                } else {
                    pw = Math.max(res[0], res[1]);
                    ph = Math.min(res[0], res[1]);
                }
                Log.d("pw:" + pw + ";ph:" + ph);

                float previewRatio = (float)pw / (float)ph;
                float viewRatio = (float)width / (float)height;

                if (previewRatio > viewRatio) { // 横向边缘裁剪
                    height = (int) ((float)ph / (float)pw * width);
                } else if (previewRatio < viewRatio) { // 纵向边缘裁剪
                    width = (int) (previewRatio * height);
                }
            }

        }
        // Without an engine or a usable size, the area is returned unchanged.
        return new int[] {width, height};
    }

    public void showControlsForOrientation() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeControls();
        } else {
            showPortraitControls();
        }
    }

    /**
     * Polls quality every second on uiHandler. The runnable reposts itself until
     * stopQualityMonitor removes it.
     */
    public void startQualityMonitor() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (new NetUtil(getContext()).isConnected()) {
                    Call call = CallManager.getCore() == null ? null :
                            CallManager.getCore().getCurrentCall();
                    // No network reads as 0. A network with no current call reads as 4.
                    float value = call == null ? 4 : call.getCurrentQuality();
                    updateQuality(value);
                } else {
                    updateQuality(0);
                }
                uiHandler.postDelayed(this, 1000);
            }
        };
        uiHandler.postDelayed(qualityRunnable = runnable, 1000);
    }

    /**
     * Maps the value to one of five icons and skips redraws when the whole part is unchanged. For
     * example, 3.6 draws indicator_3, and a later 3.1 is skipped.
     */
    private void updateQuality(float value) {
        if ((int)value == lastQuality) {
            return;
        }
        if (value >= 4) {
            qualityIV.setImageResource(R.drawable.call_quality_indicator_4);
        } else if (value >= 3) {
            qualityIV.setImageResource(R.drawable.call_quality_indicator_3);
        } else if (value >= 2) {
            qualityIV.setImageResource(R.drawable.call_quality_indicator_2);
        } else if (value >= 1) {
            qualityIV.setImageResource(R.drawable.call_quality_indicator_1);
        } else {
            qualityIV.setImageResource(R.drawable.call_quality_indicator_0);
        }
        lastQuality = (int) value;
    }

    /**
     * Moves from visitor listening to SIP audio: sets audioMode "1", stops the player, then starts
     * a call or works toward registration when no call is active. It does nothing after destroy or
     * when already on SIP audio.
     */
    public void switchToSip() {
        if (destroyed.get()) {
            return;
        }
        if (conference.isSipAudio()) {
            return;
        }
        conference.audioMode = "1";
        controller.stopPlayer();
        if (!controller.isCallActive()) {
            // With registration done a call starts. In progress, a toast is shown. After a failure
            // it re-registers. In any other state it registers.
            if (controller.isRegOk()) {
                controller.startSipCall();
            } else if (controller.isRegProgress()) {
                controller.showToast(R.string.sipcall_conf_registering);
            } else if (controller.isRegFailed()) {
                controller.showToast(R.string.sipcall_conf_registering);
                controller.reRegister();
            } else {
                controller.showToast(R.string.sipcall_conf_registering);
                controller.register();
            }
        }
    }

    /**
     * Toggles the camera, then reports the resulting state, so a refused turn-on reports false.
     */
    public void toggleCameraAndNotify() {
        toggleCamera();
        controller.setCameraState(AccountData.getInstance().getBindphonenumber(), cameraEnabled, null);
    }

    /**
     * A visitor is first moved to SIP audio, then the mic is toggled and reported. The toast
     * reflects the local state immediately.
     */
    public void toggleMicAndNotify() {
        if (conference.isVisitorMode()) {
            switchToSip();
        }
        toggleMic();
        // With speaker limits on, a server status of "2" on an unmute makes a non-host mute again,
        // cancel any pending switch and move to visitor audio at once.
        controller.setMicState(AccountData.getInstance().getBindphonenumber(), micEnabled, (cmd, result) -> {
            if (AppConfig.limitSpeakers) {
                if (micEnabled && "2".equals(result.getStatus())) {
                    if (!controller.isSelfHost()) {
                        controller.showToast(R.string.app_conf_too_many_speakers);
                        toggleMic();
                        cancelVisitorSwitch();
                        switch2visitor();
                    }
                }
            }
        });
        controller.showToast(micEnabled ? R.string.app_conf_mic_enabled : R.string.app_conf_mic_disabled);
    }

    /**
     * Schedules one delayed switch2visitor. A newer call replaces the pending one. It does nothing
     * after destroy, when switching is disabled, or when already a visitor.
     */
    public void scheduleSwitchToVisitor() {
        if (destroyed.get()) {
            return;
        }
        if (conference.isSwitchDisabled()) {
            return;
        }
        if (conference.isVisitorMode()) {
            return;
        }
        if (delayHandler == null) {
            delayHandler = new Handler();
        } else {
            cancelVisitorSwitch();
        }
        delayHandler.postDelayed(delayRunnable = () -> switch2visitor(), conference.getSwitchDelay());
    }

    public Handler delayHandler;
    public Runnable delayRunnable;

    /**
     * Removes only the last scheduled runnable. The handler is kept for reuse.
     */
    private void cancelVisitorSwitch() {
        if (delayHandler != null) {
            if (delayRunnable != null) {
                delayHandler.removeCallbacks(delayRunnable);
            }
        }
    }

    /**
     * Sends a share update based on the current state and applies the result in the callback.
     */
    public void toggleShare() {
        controller.updateScreenShare(sharing ? "1" : "2", "2", new ConfRecordStore.ActionCallback() {
            @Override
            public void onResult(String action, boolean isOpen) {
                // Action "2" with isOpen starts sharing, turning the camera off first without
                // reporting it. Any other action ends the share and reports the camera state.
                if ("2".equals(action)) {
                    if (isOpen) {
                        if (cameraEnabled) {
                            toggleCamera();
                        }
                        sharing = true;
                        conference.sharing = sharing;
                        updateShareButton();
                        controller.startScreenCapture();
                        if (shareStateListener != null) {
                            shareStateListener.onStart();
                        }
                    }
                } else {
                    endShare();
                    controller.setCameraState(AccountData.getInstance().getBindphonenumber(), cameraEnabled, null);
                }
            }
        });
    }

    /**
     * Clears the share flags, hides the indicator, stops capture and tells the listener. It sends
     * nothing to the server.
     */
    public void endShare() {
        sharing = false;
        conference.sharing = sharing;
        updateShareButton();
        controller.stopScreenCapture();
        if (shareStateListener != null) {
            shareStateListener.onEnd();
        }
    }

    public void openLiveList(String liveMode) {
        Intent intent = new Intent(getContext(), ConfLiveListActivity.class);
        intent.putExtra("conf", conference);
        intent.putExtra("from", liveMode);
        getContext().startActivity(intent);
    }

    /**
     * Places a view in a FrameLayout 14dp from the right. In landscape the top margin is 25dp. In
     * portrait it is 80dp, or 80dp minus half the anchor's height when centering; for example, at
     * density 3 with a 60 px anchor that is 240-30 = 210 px. The work is posted so the anchor has
     * been measured.
     */
    public void adjustViewMargin(View view, View anchor, boolean centerOnAnchor, int orientation) {
        int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F, getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0F, getResources().getDisplayMetrics());
        if (centerOnAnchor) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.rightMargin = right;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F,
                                getResources().getDisplayMetrics());
                    } else {
                        layoutParams.topMargin = top - anchor.getHeight() / 2;
                    }
                    view.setLayoutParams(layoutParams);
                }
            });
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.rightMargin = right;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0F,
                                getResources().getDisplayMetrics());
                    } else {
                        layoutParams.topMargin = top;
                    }
                    view.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Posted so parent and target sizes are known. The target is right-aligned with a DP14_PX gap,
     * for example 1080-200-42 = 838 px for x, and y is dp30 in landscape or dp80 in portrait.
     */
    public void placeView(int orientation, View parent, View target) {
        post(new Runnable() {
            @Override
            public void run() {
                layoutParent = (ViewGroup) parent;
                viewHeight = layoutParent.getHeight();
                viewWidth = layoutParent.getWidth();
                target.setX(viewWidth - target.getWidth() - DP14_PX);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    target.setY(getResources().getDimensionPixelSize(R.dimen.dp30));
                } else {
                    target.setY(getResources().getDimensionPixelSize(R.dimen.dp80));
                }
            }
        });
    }

    /**
     * Applies a server conference event. Only events whose from matches this conference's id are
     * handled, and most UI effects are posted through uiHandler.
     */
    public void onConfEvent(String from, String action, List<ConfMember> fromMems) {
        if (from.equalsIgnoreCase(conference.confId)) {
            // Lifting mute-all: a muted user gets a toast, and an unmuted one re-reports mic on.
            if ("openedMicAll".equalsIgnoreCase(action)) {
                if (!micEnabled) {
                    uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_cancel_force_mute_can_speak).sendToTarget();
                } else {
                    controller.setMicState(AccountData.getInstance().getBindphonenumber(), true, null);
                }
            } else if ("closedMicAll".equalsIgnoreCase(action)) {
                ConfMember self;
                if ((self = conference.getMember(AccountData.getInstance().getBindphonenumber())) != null && !conference.isHost(self.mobile)) {
                    if (micEnabled) {
                        uiHandler.sendEmptyMessage(MSG_MIC_ALERT);
                        uiHandler.obtainMessage(MSG_TOAST, conference.isForceMute() ?
                                R.string.app_conf_host_open_mute_all_force : R.string.app_conf_host_open_mute_all).sendToTarget();
                    }
                }
            } else if ("openMic".equalsIgnoreCase(action)) { // 打开您的麦克风，让您发言
                if (!micEnabled) {
                    uiHandler.sendEmptyMessage(MSG_SHOW_UNMUTE_ALERT);
                } else {
                    controller.setMicState(AccountData.getInstance().getBindphonenumber(), true, null);
                }
            } else if ("closeMic".equalsIgnoreCase(action)) { // 闭麦
                if (micEnabled) {
                    uiHandler.sendEmptyMessage(MSG_MIC_ALERT);
                    uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_close_your_mic).sendToTarget();
                }
                // closeMic always reports the mic off, even if it was already off.
                controller.setMicState(AccountData.getInstance().getBindphonenumber(), false, null);
            } else if ("openCamera".equalsIgnoreCase(action)) { // 开视频
                // Unless already in the call with the camera on, the user is asked through the
                // camera alert. Otherwise camera on is re-reported.
                if (!inCall || !cameraEnabled) {
                    uiHandler.sendEmptyMessage(MSG_SHOW_CAMERA_ALERT);
                } else {
                    controller.setCameraState(AccountData.getInstance().getBindphonenumber(), true, null);
                }
            } else if ("closeCamera".equalsIgnoreCase(action)) { // 关视频
                if (inCall && cameraEnabled) {
                    uiHandler.obtainMessage(MSG_CLOSE_CAMERA).sendToTarget();
                    uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_close_your_camera).sendToTarget();
                }
                controller.setCameraState(AccountData.getInstance().getBindphonenumber(), false, null);
            }  else if ("addMem".equalsIgnoreCase(action)) { // 成员进入会议
                // Announces joiners, skipping members with no number and this user. For example,
                // members A, self and B give "A,B". It does nothing when multi-user is off or the
                // list is empty.
                if (!MyApplication.getInstance().appSettings.isMultiUserEnabled() || fromMems == null || fromMems.size() <= 0) {
                    return;
                }
                StringBuffer sb = new StringBuffer();
                int count = 0;
                for (ConfMember member : fromMems) {
                    if (!TextUtils.isEmpty(member.mobile) && !AccountData.getInstance().getBindphonenumber().equals(member.mobile)) {
                        if (count > 0) {
                            sb.append(",");
                        }
                        sb.append(member.getDisplayName());
                        count++;
                    }
                }
                String names = sb.toString();
                if (!TextUtils.isEmpty(names)) {
                    uiHandler.obtainMessage(MSG_NOTIFY, getContext().getString(R.string.app_conf_somebody_enter_meeting, names)).sendToTarget();
                }
            } else if ("leaveMem".equalsIgnoreCase(action)) { // 成员离开会议
                if (fromMems == null || fromMems.size() <= 0) {
                    return;
                }
                // With multi-user off there is no announcement. The user is only kicked out if
                // they are in the list.
                if (!MyApplication.getInstance().appSettings.isMultiUserEnabled()) {
                    for (ConfMember member : fromMems) {
                        if (member.isSelf()) {
                            uiHandler.sendEmptyMessage(MSG_KICKED_OUT);
                            break;
                        }
                    }
                    return;
                }
                boolean reqFinish = false;
                StringBuffer sb = new StringBuffer();
                int count = 0;
                for (ConfMember member : fromMems) {
                    if (TextUtils.isEmpty(member.mobile)) {
                        continue;
                    }
                    if (member.isSelf()) {
                        reqFinish = true;
                    } else {
                        if (count > 0) {
                            sb.append(",");
                        }
                        sb.append(member.getDisplayName());
                        count++;
                    }
                }
                String names = sb.toString();
                if (!TextUtils.isEmpty(names)) {
                    uiHandler.obtainMessage(MSG_NOTIFY, getContext().getString(R.string.app_conf_somebody_leave_meeting, names)).sendToTarget();
                }
                // Leavers are announced first, then this user's own removal triggers the
                // kicked-out exit.
                if (reqFinish) {
                    uiHandler.sendEmptyMessage(MSG_KICKED_OUT);
                }
            } else if ("setMainScreen".equalsIgnoreCase(action)) {
                // The toast is shown only when this user is the new main screen.
                if (AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(conference.mainScreen)) { // 别人设置我为主屏成员
                    uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_set_u_mainscreen).sendToTarget();
                }
            } else if ("setHost".equalsIgnoreCase(action)) {
                uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_set_u_host).sendToTarget();
            } else if ("cancelHost".equalsIgnoreCase(action)) {
                uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_cancel_u_host).sendToTarget();
            } else if ("changeConfMode".equalsIgnoreCase(action)) {
                // Share changes only matter while in the call. confMode "2" announces the sharer,
                // warning if it takes over this user's share, and otherwise opens the share view.
                if (inCall) {
                    if ("2".equals(conference.confMode)) {
                        ConfMember sharer = conference.getMember(conference.sharerNumber);
                        String name = sharer == null ? "" : sharer.getDisplayName();
                        if (sharing) {
                            if (!AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(conference.sharerNumber)) {
                                uiHandler.obtainMessage(MSG_NOTIFY, getContext().
                                        getString(R.string.app_conf_someone_start_screen_share_and_occupy_yours, name)).sendToTarget();
                            }
                        } else {
                            uiHandler.obtainMessage(MSG_NOTIFY, getContext().
                            getString(R.string.app_conf_someone_start_screen_share, name) + "\n" +
                            getContext().getString(R.string.app_conf_view_share_double_finger)).sendToTarget();
                            controller.showScreenShare();
                        }
                    } else {
                        uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_someone_end_screen_share).sendToTarget();
                    }
                }
            } else if ("openMicMe".equalsIgnoreCase(action)) {
                if (!micEnabled) {
                    toggleMic();
                    controller.setMicState(AccountData.getInstance().getBindphonenumber(), micEnabled, null);
                }
            } else if ("openMicMeNIF".equalsIgnoreCase(action)) {
                if (!micEnabled) {
                    if (conference.isVisitorMode()) {
                        switchToSip();
                    }
                    toggleMic();
                }
            } else if ("closeMicMeNIF".equalsIgnoreCase(action)) {
                if (micEnabled) {
                    toggleMic();
                }
            } else if ("talking".equalsIgnoreCase(action)) {

            } else if ("switchAudio".equalsIgnoreCase(action) ||
                    "stopAudio".equalsIgnoreCase(action) ||
                    "startAudio".equalsIgnoreCase(action)) {

            } else if ("handdownOpenMic".equalsIgnoreCase(action)) { // 收手-允许发言
                if (controller.containsSelf(fromMems)) {
                    uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_agree_raise_hand).sendToTarget();
                }
            } else if ("changeJoinMode".equals(action)) {
                uiHandler.obtainMessage(MSG_TOAST, conference.isJoinLocked() ? R.string.app_conf_host_has_locked :
                        R.string.app_conf_host_has_unlocked).sendToTarget();
            } else if ("applyOpenMicHandup".equals(action)) {
                uiHandler.sendEmptyMessage(MSG_RAISE_HAND_VIEW);
            } else if ("applyOpenMicHanddown".equals(action)) {
                if (controller.containsSelf(fromMems)) {
                    uiHandler.sendEmptyMessage(MSG_RAISE_HAND_DATA);
                }
            } else if ("ExtMsg66".equals(action)) {
                uiHandler.sendEmptyMessage(MSG_OTHER_DEVICE);
            } else if ("agreedOpenMic".equals(action)) { // 允许发言
                // Approval for this user refreshes the raise-hand data, unmutes with a report and
                // shows a toast.
                if (controller.containsSelf(fromMems)) {
                    uiHandler.sendEmptyMessage(MSG_RAISE_HAND_DATA);
                    uiHandler.sendEmptyMessage(MSG_ENABLE_MIC);
                    uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_open_your_mic_can_speak).sendToTarget();
                }
            } else if ("startMeLiving".equals(action)) { // 要求您直播视频
                uiHandler.obtainMessage(MSG_TOAST, R.string.app_conf_host_change_live_2_u_video).sendToTarget();
            } else if ("stopMeLiving".equals(action)) { // 中止您的直播

            }
        }
    }

    /**
     * Base for the button listeners. It is an inner class, so subclasses call owner.super() in
     * their constructors.
     */
    public class ThrottledClickListener
            implements OnClickListener
    {
        @Override
        public void onClick(View view) {
            isThrottled(view);
        }

        /**
         * True for a click that follows the last too fast; the listeners then stop there.
         */
        public boolean isThrottled(View view) {
            // A fast click is rejected before any side effect. An accepted click restarts
            // moreMenuListener by calling cancel then start.
            if (ClickGuard.isFastClick()) {
                return true;
            }
            if (moreMenuListener != null) {
                moreMenuListener.cancel();
                moreMenuListener.start();
            }
            return false;
        }
    }

    /**
     * Cancelled and restarted on each accepted button click. The more menu's show and hide actions
     * also cancel or start it.
     */
    public MoreMenuListener moreMenuListener;

    public interface MoreMenuListener {
        void cancel();
        void start();
    }

    public AlertDialog cameraAlert;

    public AlertDialog unmuteAlert;

    /**
     * Period of the volume timer in ms. Each animation run sleeps a quarter of it per step.
     */
    public int volumeInterval = 100;
    public AlertDialog audioAlert;

    /**
     * Turns raw sensor angles into a debounced requested screen orientation while in the call and
     * in speech mode.
     */
    public class DeviceOrientationListener
            extends OrientationEventListener
    {
        public DeviceOrientationListener(Context context) {
            super(context);
        }
        @Override
        public void onOrientationChanged(int angle) {
            if (DeviceUtil.isOrientationLocked(getContext())) { // 如果禁止了屏幕方向旋转则不处理
                return;
            }
            if (!inCall) {
                return;
            }
            if (!conference.isSpeechMode()) {
                return;
            }
            if (angle == ORIENTATION_UNKNOWN) {
                return;
            }

            int degrees = 270;
            // Only angles near 0, within 20 of it, or near 270, within 20 of it, pass. For
            // example, 10 and 350 give 0, and 260 gives 270. Angles such as 90 or 180 are ignored.
            if (angle >= 0 && angle <= 20 ||
                    angle >= 360 - 20 && angle <= 360 ||
                    angle >= 270 - 20 && angle <= 270 + 20) {
                if (angle >= 45 && angle <= 360 - 45) {
                    if (angle < 90 + 45) {
                        degrees = 90;
                    } else if (angle < 180 + 45) {
                        degrees = 180;
                    }
                } else {
                    degrees = 0;
                }
            } else {
                return;
            }

            // An angle already applied is ignored.
            if (appliedAngle == degrees) {
                return;
            }
            // Only a new candidate resets the timer. The same candidate repeated lets the pending
            // runnable apply it after angleDelayMs.
            if (newAngle != degrees) {
                newAngle = degrees;
                newAngleStartTime = System.currentTimeMillis();
                angleHandler.removeCallbacks(angleRunnable);
                angleHandler.postDelayed(angleRunnable, angleDelayMs);
            }
        }
    }

    /**
     * Fired by quit(), dispatchEnd and the hang-up flow when the conference screen should close.
     */
    public interface EndCallback {
        void onEnd();
    }
}
