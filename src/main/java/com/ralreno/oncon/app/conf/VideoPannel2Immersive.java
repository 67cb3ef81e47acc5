/*
 * Shows one conference participant full-size and rebuilds that view whenever the conference
 * changes. onConfEvent turns talking, addMem and leaveMem events into messages for handler. The
 * handler re-runs setConf, which picks the current speaker (conf.currentMobile) and then shows a
 * head image, plays that member's stream in videoView, or attaches the local camera view
 * (srsCameraView or srsUvcCameraView) into videoPannelRoot. initView must run before setConf or
 * any lifecycle method, because it binds videoView and memoView. The camera layout params are
 * computed once and cached in cameraLp.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

import unnamed.ConfInfo;
import unnamed.ConfManager;
import unnamed.ConfMember;
import unnamed.ConfPannelHelper;
import unnamed.DeviceUtil;
import unnamed.VideoType;

public class VideoPannel2Immersive extends VideoPannelBase{



    /**
     * Only the one-argument constructor assigns this, so it stays null otherwise; the rest of the
     * class reads getContext() instead.
     */
    public Context context;

    /**
     * Root of the inflated layout; camera views are added here, and parent checks compare against
     * this instance to avoid adding a view twice.
     */
    public FrameLayout videoPannelRoot;

    /**
     * Holds the message shown when a live stream URL is missing; setConf clears it at the start of
     * every pass.
     */
    public TextView memoView;
    public VideoView videoView;
    public ConfPannelHelper pannelHelper;
    /**
     * Both listeners are created in setSrsCameraView and stay null until then; setConf attaches
     * them to whichever camera view it places.
     */
    public View.OnLongClickListener cameraLongClickListener;
    public View.OnClickListener cameraClickListener;

    /**
     * Message codes that onConfEvent posts and handler dispatches on; the message obj carries the
     * event's member list.
     */
    public static final int MSG_TALKING = 1001;
    public static final int MSG_LEAVE_MEM = 1002;
    public static final int MSG_ADD_MEM = 1003;

    public VideoPannel2Immersive(Context context) {
        super(context);
        this.context  = context;
    }

    public VideoPannel2Immersive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPannel2Immersive(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPannel2Immersive(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * With no Looper given, this Handler binds to the thread that builds the panel, so setConf
     * always runs there whichever thread calls onConfEvent.
     */
    public Handler handler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unchecked cast of the member list; only the leave branch reads it.
            List<ConfMember> members = (List<ConfMember>)msg.obj;
            switch (msg.what) {
                case MSG_TALKING:
                    controlPannel.setConf(conf);
                    setConf(conf);
                    break;
                case MSG_LEAVE_MEM:
                    // setConf runs once per leaving member, so two members leaving give two
                    // refresh passes and an empty list gives none; a leaving talker's
                    // talkingMobile is cleared first.
                    for (ConfMember confMember : members) {
                        if (confMember.mobile.equals(conf.talkingMobile)) {
                            conf.talkingMobile = "";
                        }
                        controlPannel.setConf(conf);
                        setConf(conf);
                    }
                    break;
                case MSG_ADD_MEM:
                    controlPannel.setConf(conf);
                    setConf(conf);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resizes srsCameraView to the cached getCameraLp size, but only while it sits in
     * videoPannelRoot and only if width or height differs, which avoids a relayout when nothing
     * changed.
     */
    private void applyCameraLp() {
        if (srsCameraView != null) {
            ViewParent viewParent = srsCameraView.getParent();
            if (viewParent != null) {
                FrameLayout.LayoutParams lp =  getCameraLp();
                // Assumes the current params are FrameLayout params, which holds while the parent
                // is videoPannelRoot.
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) srsCameraView.getLayoutParams();

                Log.d(lp2.height+";"+lp.height +";"+lp2.width +";"+lp.width);

                if (viewParent == videoPannelRoot) {
                    if (lp2.height != lp.height || lp2.width != lp.width) {
                        srsCameraView.setLayoutParams(lp);
                    }

                }
            }
        }
    }

    @Override
    public void onConfEvent(String from, String event, List<ConfMember> mems) {
        super.onConfEvent(from, event, mems);

        // Runs after super.onConfEvent; a talking event is skipped when conf.talkingMobile is the
        // local user's bound number, so the user's own speech does not trigger a refresh.
        // "talking" is matched ignoring case, the other two events exactly.
        if ("talking".equalsIgnoreCase(event)&&!conf.talkingMobile.equals(AccountData.getInstance().getBindphonenumber())) {
            Message message  = new Message();
            message.what = MSG_TALKING;
            message.obj = mems;
            handler.sendMessage(message);
        }else if ("addMem".equals(event)) {
            Message message = new Message();
            message.what = MSG_ADD_MEM;
            message.obj = mems;
            handler.sendMessage(message);
        }else if("leaveMem".equals(event)){
            Message message = new Message();
            message.what = MSG_LEAVE_MEM;
            message.obj = mems;
            handler.sendMessage(message);
        }
    }

    /**
     * Hides the name label while the panel is active; release makes it visible again.
     */
    @Override
    public void onStart() {
        videoView.nameView.setVisibility(GONE);
    }

    @Override
    public void initView() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflates into this view itself, so the findViewById lookups below search this panel's
        // children.
        inflater.inflate(R.layout.app_conf_video_pannel2, this);
        videoPannelRoot = (FrameLayout) findViewById(R.id.video_pannel2_root);
        videoView = (VideoView) findViewById(R.id.videoView1);
        pannelHelper = ConfManager.getInstance().getPannelHelper();
        // Returning false leaves the long press unconsumed, so the view's click handling may still
        // run afterwards.
        videoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (longClickCallback != null) {
                    longClickCallback.onVideoLongClick(videoView.mobile);
                }
                return false;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.logWithTag("devlog","videoView");
                if (viewCallback != null) {
                    viewCallback.onVideoClick(videoView.mobile);
                }
            }
        });
        // Fixes the head image at 80dp square; customSize is set before the size is written.
        HeadImageView iv = videoView.memHead.headImage;
        iv.customSize = true;
        iv.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dp80);
        iv.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dp80);

        memoView = (TextView) findViewById(R.id.memo);
    }
    /**
     * Player errors are caught and logged so teardown finishes even if the player is already gone.
     */
    @Override
    public void onDestroy() {
        Log.logMessage("------------------VideoPannel2.onDestroy");
        super.onDestroy();
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    @Override
    public void onPause() {
        Log.logMessage("------------------VideoPannel2.onPause");
        try {
            // Pause and resume go straight to videoView's player; any failure is only logged.
            videoView.pausePlayer();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }
    @Override
    public void onResume() {
        Log.logMessage("------------------VideoPannel2.onResume");
        try {
            videoView.resumePlayer();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    /**
     * Stops rather than pauses, so returning from onStop needs a new setConf to start playback
     * again.
     */
    @Override
    public void onStop() {
        Log.logMessage("------------------VideoPannel2.onStop");
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.logThrowable(e);
        }
    }

    @Override
    public void release() {
        videoView.nameView.setVisibility(VISIBLE);
    }

    /**
     * Lazily builds the camera params with double-checked locking on viewLock, then caches them,
     * so later display changes are not picked up. The usable height removes the status and
     * navigation bars; for a 1080×2340 display with bars of 80 and 130, measureCamera gets
     * 1080×2130. The context must be an Activity or the cast throws.
     */
    public FrameLayout.LayoutParams getCameraLp(){
        if (cameraLp == null) {
            synchronized (viewLock) {
                if (cameraLp == null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int sw = dm.widthPixels;
                    int sh = dm.heightPixels - DeviceUtil.getStatusBarHeight(this.getContext()) - DeviceUtil.getNavigationBarHeight((Activity) this.getContext());

                    int[] wh = measureCamera(sw, sh);
                    int viewW = wh[0];
                    int viewh = wh[1];
                    Log.d("sw:"+sw+";sh:"+sh+";viewW:"+viewW+";viewh:"+viewh);
                    cameraLp = new FrameLayout.LayoutParams(viewW, viewh);
                    cameraLp.gravity = Gravity.CENTER;
                }
            }
        }
        return cameraLp;
    }


    /**
     * Places the UVC camera at the full display size without removing the bars, unlike
     * getCameraLp, and moves it out of any other parent first; srsUvcCameraView must already be
     * set.
     */
    public void attachCameraView() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        int sh = dm.heightPixels;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sw, sh);
        lp.gravity = Gravity.CENTER;

        ViewParent viewParent = srsUvcCameraView.getParent();
        if  (viewParent != null) {
            if (viewParent != videoPannelRoot) {
                ((ViewGroup)viewParent).removeView(srsUvcCameraView);
                videoPannelRoot.addView(srsUvcCameraView, lp);
            }
        }else{
            videoPannelRoot.addView(srsUvcCameraView, lp);
        }

        refreshView();
    }

    private void refreshView() {
    }


    /**
     * Rebinds videoView only when the shown member changed or a default head is showing, so
     * repeated refreshes do not reset an identical view.
     */
    private void showMobileHead() {



        if (!conf.currentMobile.equals(videoView.mobile) || videoView.headDefault) {
            videoView.setMobile(conf.getMember(conf.currentMobile));
        }
        videoView.nameView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showMobileHead: rebinds only when the member changed or the real head is currently
     * shown.
     */
    private void showMobileDefaultHead() {
        if (!conf.currentMobile.equals(videoView.mobile) || !videoView.headDefault) {
            videoView.setMobileDefaultHead(conf.getMember(conf.currentMobile));
        }
        videoView.nameView.setVisibility(View.VISIBLE);
    }



    /**
     * Opens the stream only if videoView reports it ready for this URL; otherwise the current
     * state is left as is.
     */
    private void setCameraOpen(String cameraUrl) {
        if (videoView.checkCameraReady(cameraUrl)) {
            videoView.setCameraOpen(cameraUrl);
        }

    }


    @Override
    public void setConf(ConfInfo conf) {
        super.setConf(conf);
        memoView.setText("");

        videoView.setVideoType(conf.isRtmp() ? VideoType.Rtmp : VideoType.WebRtc);
        // Since && binds tighter than ||, a new speaker is chosen when none is set, or when the
        // panel shows the local user as current outside a live session. The first member that is
        // not the local user wins; an empty list falls back to the local user, and a list
        // containing only the local user leaves currentMobile unchanged.
        if (TextUtils.isEmpty(conf.currentMobile)
                || videoView.mobile.equals(AccountData.getInstance().getBindphonenumber()) &&
                videoView.mobile.equals(conf.currentMobile) && !conf.isLiving()	) {
            List<ConfMember> memList = conf.getMembers();
            if (memList.size() >= 1) {
                for (ConfMember m : memList) {
                    if (!m.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                        conf.setCurrentMobile(m.mobile);
                        break;
                    }
                }
            }else{
                conf.setCurrentMobile(AccountData.getInstance().getBindphonenumber());
            }
        }
        // Switching to a different remote member stops the old stream, except while the local user
        // is the target or screen sharing is on.
        if (!TextUtils.isEmpty(videoView.mobile)) {
            if (!videoView.mobile.equals(conf.currentMobile)) {
                if (!conf.currentMobile.equals(AccountData.getInstance().getBindphonenumber())
                        && !controlPannel.sharing) {
                    videoView.stopPlayer();
                }
            }

        }

        // When not sharing, the local user is not kept as speaker; the panel goes back to whoever
        // videoView already shows.
        if (conf.currentMobile.equals(AccountData.getInstance().getBindphonenumber()) && !controlPannel.sharing) {
            conf.setCurrentMobile(videoView.mobile);
        }
        ConfMember member = conf.getMember(conf.currentMobile);
        if (null != member && member.isInCall()) {
        }else{
            conf.setCurrentMobile(AccountData.getInstance().getBindphonenumber());//当前说话人音视频没开，就换成自己
        }
        // Looked up again because currentMobile may have changed just above.
        member = conf.getMember(conf.currentMobile);
        Log.d(conf.currentMobile);
        if (null != member && member.isInCall()) {
            // Audio-only conference: head image only, with playback stopped.
            if (!conf.isVideoMode()) {
                showMobileHead();
                videoView.resetToHeadView();
                videoView.stopPlayer();
            }else{
                // Local user branch: the panel shows the sharing state, the local camera, or just
                // the head, depending on controlPannel.
                if (member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                    if (controlPannel.sharing) {
                        showMobileHead();
                        videoView.showSharingState();
                        videoView.stopPlayer();
                    }else if (controlPannel.cameraEnabled
                            && ControlPannelBase.ShareMode.SYSTEM == controlPannel.shareMode) {
                        videoView.hideHeadAndLoading();

                        videoView.stopPlayer();

                        if (srsUvcCameraView != null) {
                            ViewParent viewParent = srsUvcCameraView.getParent();
                            if  (viewParent != null) {
                                if (viewParent == videoPannelRoot) {
                                    videoPannelRoot.removeView(srsUvcCameraView);
                                }
                            }
                        }
                        Log.logObjects(new Object[]{srsCameraView});
                        if (srsCameraView != null) {
                            ViewParent viewParent = srsCameraView.getParent();
                            if  (viewParent != null) {
                                if (viewParent != videoPannelRoot) {
                                    ((ViewGroup)viewParent).removeView(srsCameraView);
                                    videoPannelRoot.addView(srsCameraView, getCameraLp());
                                }
                            }else{
                                videoPannelRoot.addView(srsCameraView, getCameraLp());
                            }
                            // Needed even when the view was already attached, because an earlier
                            // pass may have left it at the min size.
                            applyCameraLp();
                            srsCameraView.setOnClickListener(cameraClickListener);
                            srsCameraView.setOnLongClickListener(cameraLongClickListener);
                        }
                        showMobileHead();
                    }else if (controlPannel.cameraEnabled && ControlPannelBase.ShareMode.THIRD_ALPHALONG == controlPannel.shareMode) {
                        videoView.hideHeadAndLoading();

                        videoView.stopPlayer();

                        if (srsCameraView != null) {
                            ViewParent viewParent = srsCameraView.getParent();
                            if  (viewParent != null) {
                                if (viewParent == videoPannelRoot) {
                                    videoPannelRoot.removeView(srsCameraView);
                                }
                            }
                        }
                        if (srsUvcCameraView != null) {
                            ViewParent viewParent = srsUvcCameraView.getParent();
                            if  (viewParent != null) {
                                if (viewParent != videoPannelRoot) {
                                    ((ViewGroup)viewParent).removeView(srsUvcCameraView);
                                    videoPannelRoot.addView(srsUvcCameraView, getCameraLp());
                                }
                            }else{
                                videoPannelRoot.addView(srsUvcCameraView, getCameraLp());
                            }
                            refreshView();
                            srsUvcCameraView.setOnClickListener(cameraClickListener);
                            srsUvcCameraView.setOnLongClickListener(cameraLongClickListener);
                        }
                    }else{
                        showMobileHead();
                        videoView.resetToHead();
                        videoView.stopPlayer();
                    }
                }else{

                    // A member whose stream type does not match the current one makes the panel
                    // fall back to RTMP before the URL is chosen.
                    if (member.isVideoTypeMismatched(videoView.getVideoType())) {
                        videoView.setVideoType(VideoType.Rtmp);
                    }

                    // The URL follows videoView's type, as just adjusted.
                    String cameraUrl = videoView.isRtmp() ? member
                            .getRtmpUrl() : member.getWebRtcUrl();

                    if (conf.isLiving()) {
                        // With the camera filter setting off, only the meeting host's stream is
                        // handled in a live session; for any other member nothing in this branch
                        // changes the view.
                        if (!MyApplication.getInstance().settings.showCameraFilter()) {
                            if (member.mobile.equals(conf.meetingHost)) {
                                showMobileHead();
                                if (!TextUtils.isEmpty(cameraUrl)) {
                                    setCameraOpen(cameraUrl);
                                    // Zoom is allowed for live streams but turned off for ordinary
                                    // calls below.
                                    videoView.setScaleEnabled(true);
                                } else {
                                    videoView.resetToHead();
                                    videoView.stopPlayer();
                                    memoView.setText(R.string.app_conf_share_live_url_not_found);

                                }
                                applyCameraMinLp();
                            }
                        } else {
                            showMobileHead();
                            if (!TextUtils.isEmpty(cameraUrl)) {
                                setCameraOpen(cameraUrl);
                                videoView.setScaleEnabled(true);
                            } else {
                                videoView.resetToHead();
                                videoView.stopPlayer();
                                memoView.setText(R.string.app_conf_share_live_url_not_found);

                            }
                            applyCameraMinLp();
                        }
                    } else {
                        // In a normal call, canShowVideo decides between playing the stream and
                        // showing the head.
                        if (conf.canShowVideo(member)) {
                            showMobileHead();
                            setCameraOpen(cameraUrl);
                            videoView.setScaleEnabled(false);
                            applyCameraMinLp();
                        }else{
                            showMobileHead();
                            videoView.resetToHead();
                            videoView.stopPlayer();
                            applyCameraMinLp();
                        }
                    }

                }

            }


        }else{
            // No current member is in the call, so a default head is shown and playback stopped.
            showMobileDefaultHead();
            videoView.resetToHeadView();
            videoView.stopPlayer();
            applyCameraMinLp();
        }


    }




    @Override
    public void setConfWhileChangeViewMode(ConfInfo conf){
        super.setConfWhileChangeViewMode(conf);
        // A view-mode change also re-runs the full setConf decision.
        setConf(conf);
    }

    @Override
    public void setSrsCameraView(View cameraView) {
        super.setSrsCameraView(cameraView);

        // Both listeners report the local bound number rather than videoView.mobile, because the
        // camera view always shows the local user.
        cameraLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (longClickCallback != null) {
                    longClickCallback.onVideoLongClick(AccountData.getInstance().getBindphonenumber());
                }
                return false;
            }
        };

        cameraClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.logWithTag("devlog","cameraOnClickListener");

                if (viewCallback != null) {
                    viewCallback.onVideoClick(AccountData.getInstance().getBindphonenumber());
                }
            }
        };

    }

    /**
     * Same check-then-resize as applyCameraLp, using getCameraMinLp's params instead.
     */
    private void applyCameraMinLp() {
        if (srsCameraView != null) {
            ViewParent viewParent = srsCameraView.getParent();
            if (viewParent != null) {
                FrameLayout.LayoutParams lp =  getCameraMinLp();
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) srsCameraView.getLayoutParams();

                Log.d(lp2.height+";"+lp.height +";"+lp2.width +";"+lp.width);

                if (viewParent == videoPannelRoot) {
                    if (lp2.height != lp.height || lp2.width != lp.width) {
                        srsCameraView.setLayoutParams(lp);
                    }
                }
            }
        }
    }
}
