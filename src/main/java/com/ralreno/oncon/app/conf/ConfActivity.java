package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.conf.screenshare.service.ScreenChangeService;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CallLogData;
import unnamed.CallLogManager;
import unnamed.ConfInfo;
import unnamed.ConfManager;
import unnamed.ConfMember;
import unnamed.ConfNotifier;
import unnamed.ConfRecordStore;
import unnamed.ForwardHelper;

/**
 * The conference screen that ConfNotifier.enterConf opens (extras confKey, cameraOn; the conference
 * is ConfNotifier.currentConf): the video panel chosen by the
 * conference's mode, the member strip and the control bar, kept up to date by the conference's
 * events and a status poll.
 */
public class ConfActivity extends BaseActivity implements ConfNotifier.ConfListener {

    /** How often the conference's status is fetched. */
    public static final long STATUS_INTERVAL_MS = 5000;

    public ConfInfo conf;
    public ConfRecordStore controller;
    public ConfControlPannel controlPannel;
    public VideoPannelBase videoPannel;
    public VoicePanelBase voicePanel;
    public MembersPannel2 membersPannel;
    public FrameLayout videoContainer;
    public NetworkChangeReceiver netReceiver = new NetworkChangeReceiver();
    public Handler statusHandler = new Handler();
    public Runnable statusPoll = new Runnable() {
        @Override
        public void run() {
            controller.checkStatus();
            statusHandler.postDelayed(this, STATUS_INTERVAL_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conf = ConfNotifier.currentConf;
        // Entered with the camera asked on (from the conference home) it is a video conference;
        // an accepted invitation enters audio only.
        conf.videoConf = getIntent().getBooleanExtra("cameraOn", conf.videoConf);
        setContentView(R.layout.app_conf_video_conf);
        videoContainer = findViewById(R.id.video_container);

        ConfManager.getInstance().session = conf;
        controller = new ConfRecordStore(this);
        controller.setConfInfo(conf);
        // Call and audio-route events: a connected call puts this account in the call; a plugged
        // or unplugged headset re-routes the audio.
        controller.confEventListener = (msg, remoteUri) -> {
            if ("connected".equals(msg) && !controlPannel.inCall) {
                controlPannel.toggleInCallAndUpdate();
                controlPannel.syncAudio();
            } else if ("routeChanged".equals(msg)) {
                controlPannel.refreshAudioRoute();
            }
        };
        // A capture that fails to open or write ends the share.
        controller.setStopper(() -> {
            if (controlPannel.sharing) {
                controlPannel.toggleShare();
            }
        });
        controlPannel = new ConfControlPannel(this);
        controlPannel.setController(controller);
        controlPannel.endCallback = this::finish;
        controlPannel.videoModeListener = mode -> showVideoPannel();
        controlPannel.shareStateListener = new ControlPannelBase.ShareStateListener() {
            @Override
            public void onEnd() {
                stopService(new Intent(ConfActivity.this, ScreenChangeService.class));
                showVideoPannel();
            }

            @Override
            public void onStart() {
                showVideoPannel();
            }
        };
        ((ViewGroup) findViewById(R.id.control_container)).addView(controlPannel);
        controlPannel.setConf(conf);
        StatusPannel statusPannel = findViewById(R.id.status_pannel);
        statusPannel.setController(controller);
        controlPannel.setStatusPannel(statusPannel);

        membersPannel = new MembersPannel2(this);
        membersPannel.controlPannel = controlPannel;
        // A tap on a strip item shows that member in the speaker view; a long press opens its menu.
        membersPannel.itemClickListener = (view, position) -> {
            conf.setCurrentMobile(membersPannel.members.get(position).mobile);
            onConfChanged(conf);
        };
        membersPannel.itemLongClickListener = (view, position) -> showMemberMenu(membersPannel.members.get(position));
        ((ViewGroup) findViewById(R.id.members_container)).addView(membersPannel);
        showVideoPannel();

        MyApplication.getInstance().addListener(ConfNotifier.LISTENER_KEY, this);
        // The conference's IM events (signed in elsewhere) arrive through the IM helper.
        ForwardHelper.getInstance();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        CallLogManager.getInstance().currentLog = new CallLogData(conf.confId);
        controlPannel.refreshState();
        controlPannel.enableOrientationListener();
        statusHandler.post(statusPoll);
    }

    /**
     * SIP video gets the SIP panel, an audio conference a voice panel, grid or lock mode the paged
     * grid, a screen share the share panel, and speech mode the speaker panel.
     */
    public void showVideoPannel() {
        View panel;
        if (!conf.videoConf) {
            voicePanel = conf.isVoiceSharing() ? new VoicePanel(this) : new VoicePanel2(this);
            voicePanel.setConf(conf);
            voicePanel.setControlPannel(controlPannel);
            // The voice panel's texts follow each mic change.
            controlPannel.micStateListener = micEnabled -> voicePanel.setControlPannel(controlPannel);
            panel = voicePanel;
            membersPannel.hide();
        } else {
            if (videoPannel != null) {
                videoPannel.onDestroy();
                videoPannel.release();
            }
            videoPannel = createVideoPannel();
            controlPannel.videoPannel = videoPannel;
            videoPannel.setConfController(controller);
            // A tap on the video shows or hides the control bar; a long press opens the member's menu.
            videoPannel.viewCallback = mobile -> {
                if (controlPannel.isControlsVisible()) {
                    controlPannel.hideControlsForOrientation();
                } else {
                    controlPannel.showControlsForOrientation();
                }
            };
            videoPannel.longClickCallback = mobile -> showMemberMenu(conf.getMember(mobile));
            videoPannel.setControlPannel(controlPannel);
            if (conf.isSipVideo()) {
                // The SIP call's own preview view, which the SIP panel places.
                controlPannel.attachVideoView();
            }
            videoPannel.setSrsCameraView(controlPannel.videoView);
            videoPannel.setConf(conf);
            videoPannel.onStart();
            panel = videoPannel;
            membersPannel.setConf(conf);
        }
        videoContainer.removeAllViews();
        videoContainer.addView(panel);
    }

    /** A member in the conference gets its actions (main screen, rename, host, ...); one not in it gets call, notice, remove. */
    public void showMemberMenu(ConfMember member) {
        if (member == null) {
            return;
        }
        if (member.isOnline()) {
            controller.showMemberActions(member, null);
        } else {
            controller.showMemberMenu(member);
        }
    }

    /** What the last status showed: who was in, the host, the sharer and the lock. */
    public Set<String> lastOnline;
    public String lastHost;
    public String lastShare;
    public String lastJoinMode;

    /**
     * Tells the screen what changed since the last status, as the conference's events: members in
     * ("addMem") and out ("leaveMem"), the host ("setHost", "cancelHost"), the share
     * ("changeConfMode") and the lock ("changeJoinMode").
     */
    public void dispatchChanges(ConfInfo conf) {
        Set<String> online = new HashSet<>();
        List<ConfMember> joined = new ArrayList<>();
        List<ConfMember> left = new ArrayList<>();
        for (ConfMember m : conf.members) {
            if (m.isOnline()) {
                online.add(m.mobile);
                if (lastOnline != null && !lastOnline.contains(m.mobile)) {
                    joined.add(m);
                }
            } else if (lastOnline != null && lastOnline.contains(m.mobile)) {
                left.add(m);
            }
        }
        if (lastOnline != null) {
            String me = AccountData.getInstance().getBindphonenumber();
            if (!joined.isEmpty()) {
                onConfEvent(conf.confId, "addMem", joined);
            }
            if (!left.isEmpty()) {
                onConfEvent(conf.confId, "leaveMem", left);
            }
            if (!TextUtils.equals(lastHost, conf.meetingHost)) {
                if (me.equals(conf.meetingHost)) {
                    onConfEvent(conf.confId, "setHost", null);
                } else if (me.equals(lastHost)) {
                    onConfEvent(conf.confId, "cancelHost", null);
                }
            }
            if (!TextUtils.equals(lastShare, conf.shareMobile)) {
                onConfEvent(conf.confId, "changeConfMode", null);
            }
            if (!TextUtils.equals(lastJoinMode, conf.joinMode)) {
                onConfEvent(conf.confId, "changeJoinMode", null);
            }
        }
        lastOnline = online;
        lastHost = conf.meetingHost;
        lastShare = conf.shareMobile;
        lastJoinMode = conf.joinMode;
    }

    /**
     * The video panel for the conference's mode: SIP video -> the SIP panel, grid or lock mode ->
     * the paged grid; speech mode: a conference broadcast live -> full screen, a main screen set ->
     * the main screen panel, else the speaker panel.
     */
    public Class<?> videoPannelClass() {
        if (conf.isSipVideo()) {
            return VideoPannel2Linphone.class;
        } else if (conf.isGridMode() || conf.isLockMode()) {
            return VideoPannel3.class;
        } else if (conf.isLiving()) {
            return VideoPannel2Immersive.class;
        } else if (!TextUtils.isEmpty(conf.mainScreen)) {
            return VideoPannel4.class;
        }
        return VideoPannel2.class;
    }

    public VideoPannelBase createVideoPannel() {
        try {
            return (VideoPannelBase) videoPannelClass().getConstructor(Context.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onConfChanged(ConfInfo conf) {
        dispatchChanges(conf);
        // A status that changes the mode (a live started, a main screen set) changes the panel.
        if (videoPannel != null && conf.videoConf && videoPannel.getClass() != videoPannelClass()) {
            showVideoPannel();
        }
        controlPannel.setConf(conf);
        if (videoPannel != null) {
            videoPannel.setConf(conf);
        }
        if (voicePanel != null) {
            voicePanel.setConf(conf);
        }
        membersPannel.setConf(conf);
    }

    @Override
    public void onConfEvent(String from, String action, List<ConfMember> members) {
        controlPannel.onConfEvent(from, action, members);
        if (videoPannel != null) {
            videoPannel.onConfEvent(from, action, members);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controlPannel.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        controlPannel.resume();
        if (videoPannel != null) {
            videoPannel.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        controlPannel.pause();
        if (videoPannel != null) {
            videoPannel.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        statusHandler.removeCallbacks(statusPoll);
        MyApplication.getInstance().removeListener(ConfNotifier.LISTENER_KEY, this);
        unregisterReceiver(netReceiver);
        if (videoPannel != null) {
            videoPannel.onDestroy();
            videoPannel.release();
        }
        membersPannel.onDetach();
        controlPannel.destroy();
        controller.onRelease();
        super.onDestroy();
    }
}
