/*
 * Operation bar for the viewer with definition, comment, like, more and share controls, plus an
 * orientation tracker that switches the activity between portrait and landscape. The
 * OrientationEventListener starts at construction; readings near upright or near 270 degrees
 * become a pending target, and orientationTask runs delayMillis later to apply it.
 * screenOrientation holds the last applied target and pendingOrientation the candidate; both start
 * at -1, so the first usable reading always schedules a task. release stops the listener and
 * cancels any scheduled task.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.DeviceUtil;
import unnamed.VideoLiveInfo;

public class LiveViewerOPView extends LinearLayout {
    /**
     * Last applied target in degrees, -1 before the first apply.
     */
    public int screenOrientation = -1;
    /**
     * Target waiting for the delay to pass; reset to the applied value when the device returns to
     * it.
     */
    public int pendingOrientation = -1;
    /**
     * Set when pendingOrientation changes; orientationTask measures elapsed time from here.
     */
    public long lastChangeTime = 0L;
    /**
     * Settling time in milliseconds, used both as the post delay and as the minimum elapsed time.
     */
    public int delayMillis = 1000;
    public unnamed.VideoLiveInfo liveData;
    public LiveController controller;
    public LiveViewerOPView(Context context) {
        super(context);
        initView();
    }

    public LiveViewerOPView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerOPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveViewerOPView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public LiveVideoDefinitionView definitionView;
    public LiveOPBtn commentSwitchButton;
    public LiveOPBtn commentCreateButton;
    public ImageView likeButton;
    public TextView likeCountText;
    public LiveOPBtn moreButton;
    public LiveOPBtn shareButton;

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_op_view,this);

        definitionView = (LiveVideoDefinitionView) findViewById(R.id.video_definition);
        commentSwitchButton = (LiveOPBtn) findViewById(R.id.switch_comment);
        commentCreateButton = (LiveOPBtn) findViewById(R.id.create_comment);
        likeButton = (ImageView) findViewById(R.id.like);
        likeCountText = (TextView) findViewById(R.id.like_count);
        moreButton = (LiveOPBtn) findViewById(R.id.more);
        shareButton = (LiveOPBtn) findViewById(R.id.share);

        // Tracking starts in the constructor, so release is needed to stop it.
        enableOrientationListener();
    }

    public void setLiveController(LiveController liveController) {
        this.controller = liveController;
    }

    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;
        // Only the exact string "1" shows the create-comment button; null or any other value hides
        // it.
        if("1".equals(liveData.commentEnabled)){
            commentCreateButton.setVisibility(VISIBLE);
        }else{
            commentCreateButton.setVisibility(GONE);
        }
    }

    public void enableOrientationListener(){
        // One listener is created lazily and reused across enable and disable.
        if(orientationListener==null){
            orientationListener = new OrientationChangeListener(getContext());
        }
        orientationListener.enable();
    }
    public void disableOrientationListener(){
        if(orientationListener!=null){
            orientationListener.disable();
        }
    }
    public void release() {
        disableOrientationListener();
        // Also drops an apply still scheduled so it cannot rotate the activity after release.
        handler.removeCallbacks(orientationTask);
    }
    public Handler handler = new Handler();
    // applies the pending orientation once it has stayed unchanged for delayMillis
    public Runnable orientationTask = new Runnable() {
        @Override
        public void run() {
            long t = System.currentTimeMillis() - lastChangeTime;
            if(t >=delayMillis){
                applyRequestedOrientation();
            }
        }
    };
    public OrientationEventListener orientationListener;

    public class OrientationChangeListener extends OrientationEventListener {

        public OrientationChangeListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // While the system orientation lock is on, every reading is ignored.
            if (DeviceUtil.isOrientationLocked(getContext()))

                return;
            if(orientation == ORIENTATION_UNKNOWN)
                return;
            // Only readings within 20 degrees of 0/360 or of 270 pass, so the mapped target is
            // only ever 0 or 270; for example 10 and 350 map to 0, 275 maps to 270, and 100 or 180
            // are ignored.
            if((orientation >=0 && orientation <= 20)||(orientation>=340&&orientation<=360)||(orientation >= 250&&orientation<=290)){
                int finalTargetOrientation = (orientation < 45 || orientation > 315) ? 0
                        : (orientation < 135 ? 90
                        : (orientation < 225 ? 180
                        : 270));
                // Back at the applied orientation: a target still settling is dropped.
                if (screenOrientation == finalTargetOrientation) {
                    pendingOrientation = screenOrientation;
                    handler.removeCallbacks(orientationTask);
                    return;
                }
                // Repeated readings of the same target do not restart the timer, so the task fires
                // delayMillis after the first reading of a new target.
                if(pendingOrientation!=finalTargetOrientation){
                    pendingOrientation = finalTargetOrientation;
                    lastChangeTime = System.currentTimeMillis();
                    handler.removeCallbacks(orientationTask);
                    handler.postDelayed(orientationTask,delayMillis);
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void applyRequestedOrientation() {
        // Recorded as applied even when neither branch below requests a change.
        screenOrientation = pendingOrientation;

        // Sensor degrees turn into display rotation here: 270 gives 90 and 0 gives 0. Landscape is
        // requested only when the rotation is 90 or 270 while the configuration is portrait,
        // portrait only for 0 or 180 while it is landscape; otherwise nothing changes.
        final int ori = (360 - screenOrientation) % 360;
        final int phoneOrientation = getResources().getConfiguration().orientation;
        if ((ori == 270 || ori == 90) && phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if ((ori == 0 || ori == 180) && phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }
}
