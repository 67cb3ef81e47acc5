/*
 * Shows one conference member in a screen-wide square panel, picking a remote stream, the member's
 * head image, a sharing state or a locally attached camera view. initView must run before setConf,
 * because setConf and the size helpers use rootLayout, videoView, memoView and screenWidth, which
 * it sets. setConf picks the member from conf.currentMobile and falls back to the account's bound
 * number when that member is missing or offline. It then branches on whether the conference has
 * started, the local share mode from controlPannel, and the member's sharing and camera state. The
 * lifecycle callbacks forward pause, resume and stop to the video view's player and log any error
 * instead of throwing it.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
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
import com.ralreno.oncon.data.AccountData;

import unnamed.ConfInfo;
import unnamed.ConfManager;
import unnamed.ConfMember;
import unnamed.ConfPannelHelper;
import unnamed.VideoType;

/**
 * Panel state and the attached camera views come from VideoPannelBase, and the branches below move
 * those views in and out of rootLayout.
 */
public class VideoPannel2 extends VideoPannelBase {

    /**
     * Only the one-argument constructor assigns this field, so the other constructors leave it
     * null; initView reads getContext() instead.
     */
    public Context context;

    public FrameLayout rootLayout;
    /**
     * A centered square whose side is screenWidth, built in initView and used whenever
     * srsCameraView or srsUvcCameraView is attached to rootLayout in setConf.
     */
    public FrameLayout.LayoutParams videoLayoutParams;
    public VideoView videoView;
    public TextView memoView;

    /**
     * Set in initView from the display metrics and zero until then, so the size helpers would
     * apply a size of 0 if they ran first.
     */
    public int screenWidth;

    /**
     * Both listeners are created in setSrsCameraView and stay null until it runs, so setConf
     * attaches null listeners to the camera views before that.
     */
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;

    public ConfPannelHelper videoHelper;

    public VideoPannel2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPannel2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPannel2(Context context) {
        super(context);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPannel2(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        // Inflates into this view itself, so the ids looked up below belong to the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel2, this);
        rootLayout = (FrameLayout) findViewById(R.id.video_pannel2_root);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.videoRoot.setBackgroundColor(getResources().getColor(R.color.app_conf_bg));
        videoHelper = ConfManager.getInstance().getPannelHelper();
        // Reports the number of the member currently shown; returning false leaves the long press
        // unconsumed, so a click may still follow on release.
        videoView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickCallback != null) {
                    longClickCallback.onVideoLongClick(videoView.mobile);
                }
                return false;
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewCallback != null) {
                    viewCallback.onVideoClick(videoView.mobile);
                }
            }
        });
        // The name stays hidden; showMobileHead and showMobileDefaultHead hide it again after
        // every head change.
        videoView.nameView.setVisibility(View.GONE);
        videoView.memHead.headImage.showDefault = true;
        videoView.memHead.headImage.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.dp80);
        videoView.memHead.headImage.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dp80);

        memoView = (TextView) findViewById(R.id.memo);

        // The cast requires the view's context to be an Activity, otherwise a ClassCastException
        // is thrown here.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // The video area is a square of the display width, so a 1080-pixel-wide display gives a
        // centered 1080 x 1080 box.
        videoLayoutParams = new FrameLayout.LayoutParams(
                screenWidth, screenWidth);
        videoLayoutParams.gravity = Gravity.CENTER;
    }

    @Override
    public void setConfWhileChangeViewMode(
            ConfInfo conf) {
        // A view-mode change runs the base handling first and then redoes the full member
        // selection of setConf.
        super.setConfWhileChangeViewMode(conf);
        setConf(conf);
    }

    @Override
    public void setConf(ConfInfo conf) {
        super.setConf(conf);

        // The memo is cleared on every call, and only the branch where a screen share has no
        // stream sets it again.
        memoView.setText("");

        videoView.setVideoType(conf.isRtmp() ? VideoType.Rtmp : VideoType.WebRtc);
        if (TextUtils.isEmpty(conf.currentMobile)) {
            conf.setCurrentMobile(AccountData.getInstance().getBindphonenumber());
        }
        // Stops playback before the switch when the view still holds a different member than the
        // one selected.
        if (!TextUtils.isEmpty(videoView.mobile) && !videoView.mobile.equals(conf.currentMobile)) {
            videoView.stopPlayer();
        }
        ConfMember confMember = conf.getMember(conf.currentMobile);
        // Falls back to the account's own number when the selected member is unknown or offline.
        if (confMember == null || !confMember.isOnline()) {
            conf.setCurrentMobile(AccountData.getInstance().getBindphonenumber());
        }
        // Looks up the member again after the possible fallback; if even the own member is absent
        // or offline, the final else shows the default head.
        confMember = conf.getMember(conf.currentMobile);
        if (confMember != null && confMember.isOnline()) {
            // Before the conference starts, only the head is shown and nothing plays.
            if (!conf.isStarted()) {
                showMobileHead();
                videoView.resetToHeadView();
                videoView.stopPlayer();
            } else if (confMember.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                //共享桌面，包括本机投屏
                if (controlPannel.sharing) {
                    showMobileHead();
                    videoView.showSharingState();
                    videoView.stopPlayer();
                }
                //本机摄像头投屏
                else if (controlPannel.cameraEnabled && ControlPannelBase.ShareMode.SYSTEM == controlPannel.shareMode) {
                    videoView.hideHeadAndLoading();
                    videoView.stopPlayer();
                    if (srsUvcCameraView != null) {
                        ViewParent parent = srsUvcCameraView.getParent();
                        if (parent != null && parent == rootLayout) {
                            rootLayout.removeView(srsUvcCameraView);
                        }
                    }
                    if (srsCameraView != null) {
                        ViewParent parent = srsCameraView.getParent();
                        if (parent != null) {
                            if (parent == rootLayout) {
                                //nothing
                            } else {
                                ((ViewGroup) parent).removeView(srsCameraView);
                                rootLayout.addView(srsCameraView, videoLayoutParams);
                            }
                        } else {
                            rootLayout.addView(srsCameraView, videoLayoutParams);
                        }
                        // Restores the square size, because shrinkSecondaryView may have reduced
                        // this view to 1 x 1 on an earlier call.
                        sizeSecondaryViewSquare();
                        srsCameraView.setOnClickListener(clickListener);
                        srsCameraView.setOnLongClickListener(longClickListener);
                    }
                }
                //本机外置摄像头投屏
                else if (controlPannel.cameraEnabled && ControlPannelBase.ShareMode.THIRD_ALPHALONG == controlPannel.shareMode) {
                    videoView.hideHeadAndLoading();
                    videoView.stopPlayer();
                    if (srsCameraView != null) {
                        ViewParent parent = srsCameraView.getParent();
                        if (parent != null && parent == rootLayout) {
                            rootLayout.removeView(srsCameraView);
                        }
                    }
                    if (srsUvcCameraView != null) {
                        ViewParent parent = srsUvcCameraView.getParent();
                        if (parent != null) {
                            if (parent == rootLayout) {
                                //nothing
                            } else {
                                ((ViewGroup) parent).removeView(srsUvcCameraView);
                                rootLayout.addView(srsUvcCameraView, videoLayoutParams);
                            }
                        } else {
                            rootLayout.addView(srsUvcCameraView, videoLayoutParams);
                        }
                        sizeMainView16x9();
                        srsUvcCameraView.setOnClickListener(clickListener);
                        srsUvcCameraView.setOnLongClickListener(longClickListener);
                    }
                } else {
                    // The own member is shown with no sharing or camera mode active, so only the
                    // head appears.
                    showMobileHead();
                    videoView.resetToHead();
                    videoView.stopPlayer();
                }
            } else {
                //容器不匹配
                if (confMember.isVideoTypeMismatched(videoView.getVideoType())) {
                    // When the member's stream type does not match the view's, the view is forced
                    // to Rtmp; liveUrl below then follows whatever type the view has.
                    videoView.setVideoType(VideoType.Rtmp);
                }
                String liveUrl = videoView.isRtmp() ? confMember.getRtmpUrl() : confMember.getWebRtcUrl();
                //判断所属辅屏
                if (conf.isScreenSharing() && confMember.mobile.equals(conf.shareMobile)) {
                    showMobileHead();
                    //辅屏分享中
                    if (confMember.isSharing()) {
                        setCameraOpen(liveUrl);
                        // Scaling is enabled only for a shared screen, not for an ordinary camera
                        // stream.
                        videoView.setScaleEnabled(true);
                    } else {
                        //辅屏不可用 显示头像
                        videoView.resetToHead();
                        videoView.stopPlayer();
                        memoView.setText(R.string.app_conf_share_live_url_not_found);
                    }
                    // 无论如何都要隐藏
                    shrinkSecondaryView();
                }
                //开启摄像头了
                else if (confMember.isCameraOn()) {
                    showMobileHead();
                    setCameraOpen(liveUrl);
                    videoView.setScaleEnabled(false);
                    // Each remote-member branch shrinks srsCameraView, but srsUvcCameraView keeps
                    // whatever attachment and size it had.
                    shrinkSecondaryView();
                }
                //没开摄像头
                else {
                    showMobileHead();
                    videoView.resetToHead();
                    videoView.stopPlayer();
                    shrinkSecondaryView();
                }
            }
        } else {
            showMobileDefaultHead();
            videoView.resetToHeadView();
            videoView.stopPlayer();
            shrinkSecondaryView();
        }
    }

    /**
     * Keeps srsCameraView attached but reduces it to 1 x 1 pixel instead of removing it, and only
     * when rootLayout is its parent.
     */
    private void shrinkSecondaryView() {
        if (srsCameraView != null) {
            ViewParent parent = srsCameraView.getParent();
            if (parent != null && parent == rootLayout) {
                if (srsCameraView.getLayoutParams().height != 1
                        || srsCameraView.getLayoutParams().width != 1) {
                    srsCameraView.getLayoutParams().height = 1;
                    srsCameraView.getLayoutParams().width = 1;
                }
            }
        }
    }

    /**
     * Sizes srsCameraView back to a screenWidth square, and only when it is attached to
     * rootLayout.
     */
    private void sizeSecondaryViewSquare() {
        int w = screenWidth;
        int h = w;
        if (srsCameraView != null) {
            ViewParent parent = srsCameraView.getParent();
            if (parent != null && parent == rootLayout) {
                if (srsCameraView.getLayoutParams().height != h
                        || srsCameraView.getLayoutParams().width != w) {
                    srsCameraView.getLayoutParams().height = h;
                    srsCameraView.getLayoutParams().width = w;
                }
            }
        }
    }

    private void sizeMainView16x9() {
        int w = screenWidth;
        // The division happens first and is truncated, so a width of 1080 gives 1080 / 16 = 67,
        // then 67 * 9 = 603.
        int h = w / 16 * 9;
        if (srsUvcCameraView != null) {
            ViewParent parent = srsUvcCameraView.getParent();
            if (parent != null && parent == rootLayout) {
                if (srsUvcCameraView.getLayoutParams().height != h
                        || srsUvcCameraView.getLayoutParams().width != w) {
                    srsUvcCameraView.getLayoutParams().height = h;
                    srsUvcCameraView.getLayoutParams().width = w;
                }
            }
        }
    }

    private void showMobileHead() {
        // Reloads the member only when a different number is shown or the view currently shows the
        // default head, so the same head is not set twice.
        if (!conf.currentMobile.equals(videoView.mobile) || videoView.headDefault) {
            videoView.setMobile(conf.getMember(conf.currentMobile));
        }
        videoView.nameView.setVisibility(View.GONE);
    }

    private void showMobileDefaultHead() {
        // The inverse check: reloads when the number differs or the view is not yet on the default
        // head.
        if (!conf.currentMobile.equals(videoView.mobile) || !videoView.headDefault) {
            videoView.setMobileDefaultHead(conf.getMember(conf.currentMobile));
        }
        videoView.nameView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // Player errors are logged and swallowed so a lifecycle callback never throws.
        Log.debug("------------------VideoPannel2.onPause");
        try {
            videoView.pausePlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        Log.debug("------------------VideoPannel2.onResume");

        try {
            videoView.resumePlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onStop() {
        Log.debug("------------------VideoPannel2.onStop");
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void onDestroy() {
        Log.debug("------------------VideoPannel2.onDestroy");
        // Runs the base teardown before stopping the player, and an error from stopping is only
        // logged.
        super.onDestroy();
        try {
            videoView.stopPlayer();
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    @Override
    public void release() {
    }

    /**
     * Attaches srsUvcCameraView with full-display params only when rootLayout is not already its
     * parent. sizeMainView16x9 then rewrites those same params, so the final size is screenWidth
     * wide and 16:9 high.
     */
    public void showFullScreenView() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dm.widthPixels, dm.heightPixels);
        lp.gravity = Gravity.CENTER;
        ViewParent parent = srsUvcCameraView.getParent();
        if (parent != null) {
            if (parent == rootLayout) {
                //already;
            } else {
                ((ViewGroup) parent).removeView(srsUvcCameraView);
                rootLayout.addView(srsUvcCameraView, lp);
            }
        } else {
            rootLayout.addView(srsUvcCameraView, lp);
        }
        sizeMainView16x9();
    }

    private void setCameraOpen(String url) {
        // Opens the stream only when checkCameraReady accepts the URL; otherwise the view is left
        // unchanged.
        if (videoView.checkCameraReady(url)) {
            videoView.setCameraOpen(url);
        }
    }

    @Override
    public void setSrsCameraView(View srsCameraView) {
        super.setSrsCameraView(srsCameraView);
        // These listeners always report the account's bound number, because setConf attaches the
        // camera views only in the branches for the own member.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickCallback != null) {
                    longClickCallback.onVideoLongClick(AccountData.getInstance().getBindphonenumber());
                }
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
}
