/*
 * Shows one conference video view and picks what it displays: the local system camera, the local
 * UVC camera, a remote talker's stream, or a member's avatar. setConf holds all of that logic. It
 * runs when called directly, after a view-mode change, when the base messageHandler gets the
 * camera-open refresh, and when refreshHandler gets a "talking" event. Camera views are moved into
 * rootLayout with full-size params from getCameraLp, or shrunk to 1x1 with getCameraMinLp. setConf
 * reads controlPannel, so setControlPannel must run before any setConf call on a conference with
 * two or more members.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.List;

import unnamed.ConfMember;
import unnamed.ConfPannelHelper;
import unnamed.ConfInfo;
import unnamed.ConfManager;
import unnamed.VideoType;

/**
 * 视频面板，显示主屏、分享屏和本机摄像头
 */
public class VideoPannel4 extends VideoPannelBase {
    /**
     * Has the same value as the base MSG_CONF_REFRESH. There is no clash because this code is only
     * sent to refreshHandler, never to the base messageHandler.
     */
    public static final int MSG_REFRESH_CONF = 1001;

    /**
     * Container that the camera views are added to and removed from; its measured size feeds
     * getCameraLp.
     */
    public FrameLayout rootLayout; //根布局
    /**
     * The single video/avatar view; its mobile field records which member it shows and is compared
     * with conf fields to decide whether to reload or stop.
     */
    public VideoView videoView;
    public TextView memoView;

    /**
     * Created in setSrsCameraView and attached to whichever camera view a switch method puts on
     * screen.
     */
    public View.OnLongClickListener longClickListener;
    public View.OnClickListener clickListener;

    public ConfPannelHelper pannelHelper;

    /**
     * Inflation happens in initView, which the base constructor calls.
     */
    public VideoPannel4(Context context) {
        super(context);
    }

    /**
     * Does nothing; display starts from setConf, and playback resumes in onResume.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void initView() {
        // This runs during super(), so the subclass fields with initializers, such as
        // refreshHandler, do not exist yet.
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel4, this);
        // Assignments made here survive construction because these fields have no initializers
        // that would run again after super() returns.
        rootLayout = (FrameLayout) findViewById(R.id.video_pannel4_root);
        videoView = (VideoView)findViewById(R.id.videoView);
        pannelHelper = ConfManager.getInstance().getPannelHelper();

        // The name label is always visible in this panel, with a 1dp inset and 10dip text.
        videoView.nameView.setVisibility(VISIBLE);
        ((FrameLayout.LayoutParams) videoView.nameView.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(R.dimen
                .dp1);
        ((FrameLayout.LayoutParams) videoView.nameView.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R
                .dimen.dp1);
        videoView.nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);

        //set Head
        videoView.memHead.headImage.fixedSize = true;
        // Width and height use the same dimension, so the avatar is square.
        videoView.memHead.headImage.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen
                .app_conf_videopannel4_head_w);
        videoView.memHead.headImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen
                .app_conf_videopannel4_head_w);

        memoView = (TextView) findViewById(R.id.memo);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches reach the panel's views, so the camera views added to rootLayout get their taps.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        Log.d("onDestroy");
        // The base call removes this panel from controlPannel's callbacks before the player is
        // stopped.
        super.onDestroy();

        try {
            // Any Throwable from the player is logged and swallowed, so onDestroy returns
            // normally.
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onPause() {
        Log.info("------------------VideoPannel2.onPause");
        try {
            // Pauses rather than stops, so onResume can continue the same stream.
            videoView.pausePlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onResume() {
        Log.info("------------------VideoPannel2.onResume");
        try {
            videoView.resumePlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onStop() {
        Log.d("onStop");
        try {
            // Stops playback fully; a later display needs setConf to open a stream again.
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * This is computed from rootLayout's size and kept until onOpened() clears cameraLp. If the
     * layout has not run yet, the size is 0x0, and it is computed again at the next call. The
     * context must be an Activity, or the cast throws.
     */
    public FrameLayout.LayoutParams getCameraLp() {
        if (cameraLp == null || cameraLp.width == 0) {
            synchronized (VideoPannelBase.viewLock) {
                // Checked again inside the lock so that two threads that both saw null build the
                // params only once.
                if (cameraLp == null || cameraLp.width == 0) {
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // Example: a 1080x600 root with no video engine gives 1080x600 params; with an
                    // engine, fitPreviewSize picks the size.
                    int viewW = rootLayout.getWidth();
                    int viewH = rootLayout.getHeight();
                    int[] size = measureCamera(viewW, viewH);
                    Log.d("viewW:" + viewW + ";viewH:" + viewH
                            + ";viewW:" + size[0] + ";viewh:" + size[1]);
                    cameraLp = new FrameLayout.LayoutParams(size[0], size[1]);
                    cameraLp.gravity = Gravity.CENTER;
                }
            }
        }

        return cameraLp;
    }

    @Override
    public void setConf(ConfInfo conf) {
        super.setConf(conf);

        // With one member or none, only the base stores conf, and the view keeps whatever it
        // showed before.
        if (conf.getMembers().size() <= 1) {
            return;
        }

        videoView.setVideoType(conf.isRtmp() ? VideoType.Rtmp : VideoType.WebRtc);
        Log.print("qrsSetConf", "Video:" + videoView.mobile + "   MainMoble:" + conf.mainScreen);
        // An empty main screen becomes the local bound number, written into conf so later reads
        // agree.
        if (TextUtils.isEmpty(conf.mainScreen)) {//主屏号码为空 赋值当前用户
            conf.setMainScreen(AccountData.getInstance().getBindphonenumber());
        }

        if (TextUtils.isEmpty(videoView.mobile)) {
            videoView.mobile = AccountData.getInstance().getBindphonenumber();
        }
        // If the view shows someone other than the current talker, its stream is stopped before
        // the branches below choose what to show.
        if (!TextUtils.isEmpty(videoView.mobile) && !videoView.mobile.equals(conf.talkingMobile)) {
            videoView.stopPlayer();
        }

        // If the main-screen member is missing or offline, the local user takes the main screen,
        // and the lookup is repeated after the change.
        ConfMember m = conf.getMember(conf.mainScreen);

        //若主屏没人 自己上
        if(m == null || !m.isOnline()){
            conf.setMainScreen(AccountData.getInstance().getBindphonenumber());
        }

        //先按自己登陆的moblie来显示(显示为主屏还是分享屏，还是隐藏视频)
        m = conf.getMember(conf.mainScreen);

        // Example: another member holds the main screen, sharing is on, the filter is off, and a
        // third member is talking with showable video. The last inner branch plays that member's
        // stream and shrinks the local camera to 1x1.
        if (m != null && m.isOnline()) {//===================主屏有人======================
            if (conf.isScreenSharing()) {//==================有人分享=======================
                // The local user holds the main screen during sharing.
                if (m.mobile.equals(AccountData.getInstance().getBindphonenumber())) {//=========自己是主屏情况========
                    // This check repeats in each branch: an enabled camera in SYSTEM mode shows
                    // the system view, and in THIRD_ALPHALONG mode the UVC view; otherwise an
                    // avatar is shown and playback stops.
                    if(controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                            .SYSTEM){
                        switchToSrsCamera();
                    }else if(controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                            .THIRD_ALPHALONG){
                        switchToUvcCamera();
                    }else {
                        showMainMobile();
                        videoView.stopPlayer();
                    }
                } else { //主屏别人
                    // With the camera filter on, this panel shows only local content: the local
                    // camera, or the local avatar when there is no camera.
                    if (MyApplication.getInstance().settings.showCameraFilter()) {
                        if (controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                                .SYSTEM) {
                            //==========显示本机的摄像头========
                            switchToSrsCamera();
                        } else if (controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase
                                .ShareMode.THIRD_ALPHALONG) {
                            switchToUvcCamera();
                        }else {
                            //本机无摄像头
                            videoView.mobile =  AccountData.getInstance().getBindphonenumber();
                            showCurrentMobile();
                            videoView.resetToHead();
                            videoView.stopPlayer();
                            applyCameraMinLayout();
                        }
                    } else {
                        //==========显示目标的人小屏======
                        if (TextUtils.isEmpty(conf.talkingMobile) || conf.talkingMobile.equals(conf.shareMobile)) {
                            if(TextUtils.isEmpty(conf.meetingHost)||conf.meetingHost.equals(AccountData.getInstance().getBindphonenumber())){
                                if(controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                                        .SYSTEM){
                                    //==========显示本机的摄像头========
                                    switchToSrsCamera();
                                }else if(controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                                        .THIRD_ALPHALONG){
                                    switchToUvcCamera();
                                }else {
                                    //本机无摄像头
                                    videoView.mobile =  AccountData.getInstance().getBindphonenumber();
                                    showCurrentMobile();
                                    videoView.resetToHead();
                                    videoView.stopPlayer();
                                    applyCameraMinLayout();
                                }
                            }
                        } else if (conf.talkingMobile.equals(AccountData.getInstance().getBindphonenumber())) {
                            //讲话人是自己
                            if (controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                                    .SYSTEM) {
                                switchToSrsCamera();
                                ConfMember me = conf.getMember(AccountData.getInstance().getBindphonenumber());
                                videoView.nameView.setVisibility(View.VISIBLE);
                                // The name label is set only in this case, from the local member's
                                // display name.
                                videoView.nameView.setText(me.getDisplayName());
                            } else if (controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase
                                    .ShareMode.THIRD_ALPHALONG) {
                                switchToUvcCamera();
                            } else {
                                showTargetMobile();
                                videoView.resetToHead();
                                videoView.stopPlayer();
                                applyCameraMinLayout();
                            }
                        } else {
                            // Another member is talking; canShowVideo decides between that
                            // member's stream and their avatar.
                            ConfMember talker = conf.getMember(conf.talkingMobile);
                            if (conf.canShowVideo(talker)) {
                                showTargetMobile();
                                // If the talker's stream type differs from the view's, the view
                                // switches to RTMP, so the URL below comes from the RTMP branch.
                                if (talker.isVideoTypeMismatched(videoView.getVideoType())) {
                                    //自己rtc 分享用户rtmp
                                    videoView.setVideoType(VideoType.Rtmp);
                                }
                                setCameraOpen(videoView.isRtmp() ? talker.getRtmpUrl() :
                                        talker.getWebRtcUrl());
                                // Scaling is turned off while a remote talker's stream is shown.
                                videoView.setScaleEnabled(false);
                                // The local camera is shrunk to 1x1 rather than removed, so it
                                // stays a child of rootLayout.
                                applyCameraMinLayout();
                            } else {
                                showTargetMobile();
                                videoView.resetToHead();
                                videoView.stopPlayer();
                                applyCameraMinLayout();
                            }
                        }
                    }
                }
            } else {//===================没人分享==========================
                // No one is sharing, so the local camera is preferred whenever it is enabled.
                if (controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                        .SYSTEM) {
                    //==========显示本机的摄像头=====
                    switchToSrsCamera();
                } else if (controlPannel.cameraEnabled && controlPannel.shareMode == ControlPannelBase.ShareMode
                        .THIRD_ALPHALONG) {
                    switchToUvcCamera();
                }else {
                    // Unlike the sharing branches, this no-camera path leaves the camera view's
                    // layout unchanged.
                    videoView.mobile =  AccountData.getInstance().getBindphonenumber();
                    showCurrentMobile();
                    videoView.resetToHead();
                    videoView.stopPlayer();
                }
            }
        } else {//====无人在主屏====
            //只显示头像
            showMainMobileDefaultHead();
            videoView.resetToHeadView();
            videoView.stopPlayer();
            applyCameraMinLayout();
        }

    }

    @Override
    public void setConfWhileChangeViewMode(ConfInfo conf) {
        super.setConfWhileChangeViewMode(conf);
        // The base counts the view-mode change, then the full decision tree runs again.
        setConf(conf);
    }

    @Override
    public void setSrsCameraView(View srsCameraView) {
        super.setSrsCameraView(srsCameraView);

        // Both listeners report the local number. They are attached in the switch methods,
        // so a switch that runs before this method attaches null.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickCallback != null) {
                    longClickCallback.onVideoLongClick(AccountData.getInstance().getBindphonenumber());
                }
                // Returning false reports the long press as not consumed.
                return false;
            }
        };
        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewCallback != null) {
                    viewCallback.onVideoClick(AccountData.getInstance().getBindphonenumber());
                }
            }
        };
    }

    @Override
    public void onConfEvent(String from, String action, List<ConfMember> members) {
        super.onConfEvent(from, action, members);
        // Only "talking" actions, in any letter case, cause a redraw.
        if ("talking".equalsIgnoreCase(action)) {
            Log.print("qrs123", "9");
            Log.print("qrs消息通知", "讲话：" + conf.talkingMobile + " 主: " + conf.mainScreen + " 分享: " + conf.shareMobile);
            // The handler redraws from the conf field; it does not read msg.obj.
            Message msg = new Message();
            msg.what = MSG_REFRESH_CONF;
            msg.obj = members;
            refreshHandler.sendMessage(msg);
        }
    }


    /**
     * 设置摄像头打开
     */
    private void setCameraOpen(String url) {
        // The stream opens only when checkCameraReady accepts this URL; otherwise the view stays
        // as it is.
        if (videoView.checkCameraReady(url)) {
            videoView.setCameraOpen(url);
        }
    }

    private void refreshCameraViews() {

    }
/*
 * 广播消息，刷新界面
 */

    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH_CONF) {
                Log.print("qrs消息循环", "讲话：" + conf.talkingMobile + " 主: " + conf.mainScreen + " 分享: "
                        + conf.shareMobile);
                controlPannel.setConf(conf
                );
                setConf(conf);
            }
        }
    };

    private void showMainMobile() {
        // Reloads only when the view shows another number or still shows the default head, so
        // repeated calls for the same main screen keep the current image.
        if (!conf.mainScreen.equals(videoView.mobile) || videoView.headDefault) {
            videoView.setMobile(conf.getMember(conf.mainScreen));
        }
        videoView.nameView.setVisibility(View.VISIBLE);
    }

    private void showMainMobileDefaultHead() {
        // The reverse of showMainMobile: it reloads unless the view already shows this number's
        // default head.
        if (!conf.mainScreen.equals(videoView.mobile) || !videoView.headDefault) {
            videoView.setMobileDefaultHead(conf.getMember(conf.mainScreen));
        }
        videoView.nameView.setVisibility(View.VISIBLE);
    }

    private void showTargetMobile() {
        // Always reloads, using the current talker; with an empty talker the member lookup gets an
        // empty number.
        videoView.mobile = conf.talkingMobile;
        videoView.setMobile(conf.getMember(videoView.mobile));
        videoView.nameView.setVisibility(View.VISIBLE);
    }

    private void showCurrentMobile() {
        // Uses whatever number videoView.mobile holds, so callers set it first.
        videoView.setMobile(conf.getMember(videoView.mobile));
        videoView.nameView.setVisibility(View.VISIBLE);
    }

    public VideoPannel4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPannel4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPannel4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Order matters: stop remote playback, take the UVC view out of rootLayout, move the system
     * camera view into rootLayout, then bring it to the front.
     */
    private void switchToSrsCamera() {
        videoView.hideHeadAndLoading();
        videoView.stopPlayer();
        if (srsUvcCameraView != null) {
            ViewParent parent = srsUvcCameraView.getParent();
            if (null != parent && parent == rootLayout) {
                rootLayout.removeView(srsUvcCameraView);
            }
        }
        if (srsCameraView != null) {
            ViewParent parent = srsCameraView.getParent();
            if (null != parent) {
                if (parent != rootLayout) {
                    ((ViewGroup) parent).removeView(srsCameraView);
                    // The view is removed from its old parent first, because ViewGroup.addView
                    // rejects a child that already has a parent.
                    rootLayout.addView(srsCameraView, getCameraLp());
                }
            } else {
                rootLayout.addView(srsCameraView, getCameraLp());
            }
            // A view already in rootLayout is not re-added; this call restores full-size params in
            // case applyCameraMinLayout shrank it to 1x1.
            updateCameraLayout();
            srsCameraView.setOnClickListener(clickListener);
            srsCameraView.setOnLongClickListener(longClickListener);
            // Media-overlay Z order places this surface above other SurfaceViews in the window,
            // such as the video view's.
            if (srsCameraView instanceof SurfaceView) {
                ((SurfaceView) srsCameraView).setZOrderMediaOverlay(true);
            }

            srsCameraView.bringToFront();

        }
    }


    /**
     * Sizes the UVC view to the whole display, not to rootLayout; if the view is already in
     * rootLayout, its params are left unchanged.
     */
    public void showCameraFullScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        lp.gravity = Gravity.CENTER;

        ViewParent parent = srsUvcCameraView.getParent();
        if (null != parent) {
            if (parent != rootLayout) {
                ((ViewGroup) parent).removeView(srsUvcCameraView);
                rootLayout.addView(srsUvcCameraView, lp);
            }
        } else {
            rootLayout.addView(srsUvcCameraView, lp);
        }
        refreshCameraViews();
    }


    private void applyCameraMinLayout() {
        // Acts only when the camera view is a direct child of rootLayout, and sets params only
        // when the size differs, which avoids a needless relayout.
        if (srsCameraView != null) {
            ViewParent parent = srsCameraView.getParent();
            if (parent != null) {
                FrameLayout.LayoutParams lp = getCameraMinLp();
                FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams) srsCameraView.getLayoutParams();
                Log.d(vlp.height + ";" + lp.height + ";" + vlp.width + ";" + lp.width);
                if (parent == rootLayout) {
                    if (srsCameraView.getLayoutParams().height != lp.height
                            || srsCameraView.getLayoutParams().width != lp.width) {
                        srsCameraView.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    private void updateCameraLayout() {
        // Same guards as applyCameraMinLayout, but restores the full-size params from getCameraLp.
        if (srsCameraView != null) {
            ViewParent parent = srsCameraView.getParent();
            if (parent != null) {
                FrameLayout.LayoutParams lp = getCameraLp();
                FrameLayout.LayoutParams vlp = (FrameLayout.LayoutParams) srsCameraView.getLayoutParams();
                Log.d(vlp.height + ";" + lp.height + ";" + vlp.width + ";" + lp.width);
                if (parent == rootLayout) {
                    if (vlp.height != lp.height || vlp.width != lp.width) {
                        srsCameraView.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * Mirrors switchToSrsCamera for the UVC view, but does not bring it to the front or change its
     * Z order.
     */
    private void switchToUvcCamera() {
        videoView.hideHeadAndLoading();
        videoView.stopPlayer();
        if (srsCameraView != null) {
            ViewParent parent = srsCameraView.getParent();
            if (null != parent) {
                if (parent == rootLayout) {
                    rootLayout.removeView(srsCameraView);
                }
            }
        }
        if (srsUvcCameraView != null) {
            ViewParent parent = srsUvcCameraView.getParent();
            if (null != parent) {
                if (parent != rootLayout) {
                    ((ViewGroup) parent).removeView(srsUvcCameraView);
                    rootLayout.addView(srsUvcCameraView, getCameraLp());
                }
            } else {
                rootLayout.addView(srsUvcCameraView, getCameraLp());
            }
            refreshCameraViews();
            srsUvcCameraView.setOnClickListener(clickListener);
            srsUvcCameraView.setOnLongClickListener(longClickListener);
        }
    }
}
