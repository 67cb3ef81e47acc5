/*
 * Abstract LinearLayout base for conference video panels that holds the state subclasses share:
 * conf, the control panel, the click callbacks, the two camera views and the cached camera layout
 * params. Every constructor calls initView right after the LinearLayout constructor.
 * setControlPannel registers the panel as the camera's OpenCallback, and onDestroy unregisters it.
 * When the camera opens, onOpened drops the cached size and posts a refresh, so setConf runs again
 * on messageHandler's looper.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.List;

import unnamed.CameraController;
import unnamed.ConfRecordStore;
import unnamed.ConfMember;
import unnamed.ConfInfo;
import unnamed.OnVideoClickListener;
import unnamed.OnVideoLongClickListener;

/**
 * 抽象视频面板
 */
public abstract class VideoPannelBase extends LinearLayout implements CameraController.OpenCallback {

    /**
     * A single lock shared by all panels, guarding the lazy creation of cameraLp and cameraMinLp.
     */
    public static final Object viewLock = new Object();
    /**
     * Cached full-size camera params; null, or a width of 0, makes getCameraLp measure again.
     */
    public FrameLayout.LayoutParams cameraLp;
    public FrameLayout.LayoutParams cameraMinLp;

    public ConfRecordStore confController;

    public ControlPannelBase controlPannel;

    public OnVideoClickListener viewCallback;

    public OnVideoLongClickListener longClickCallback;

    public View srsCameraView;
    public View srsUvcCameraView;

    /**
     * Incremented on each setConfWhileChangeViewMode call.
     */
    public long viewModeChanges=0;
    public ConfInfo conf;

    public int viewMode = 1;

    public VideoPannelBase(Context context) {
        super(context);
        initView();
    }
   public static final int MSG_CONF_REFRESH = 1001;

    @Override
    public void onOpened() {
        // Clearing the cache makes the next getCameraLp call measure for the newly opened camera.
        cameraLp = null;
        // Posting the message makes setConf run on the handler's looper, even when the camera
        // calls back from another thread.
        messageHandler.sendEmptyMessage(MSG_CONF_REFRESH);

    }

    public void onDestroy() {
        // Needs controlPannel to be set; it undoes the registration made in setControlPannel.
        controlPannel.callbacks.remove(this);
    }

public Handler messageHandler = new Handler() {

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_CONF_REFRESH) {
            setConf(conf);
        }
    }


};

    public FrameLayout.LayoutParams getCameraMinLp() {
        if (cameraMinLp == null) {
            synchronized (VideoPannelBase.viewLock) {
                if (cameraMinLp == null) {
                    // 1x1 keeps a camera view attached to its parent while making it almost
                    // invisible.
                    cameraMinLp = new FrameLayout.LayoutParams(1, 1);
                }
            }
        }
        return cameraMinLp;
    }

    /**
     * 设置vo，后将界面变化。
     *
     * @param conf
     */
    public void setConf(ConfInfo conf) {
        // Only stores conf; subclasses override this to redraw and call it first.
        this.conf = conf;
    }

    /**
     * 设置控制类
     *
     * @param controller
     */
    public void setConfController(ConfRecordStore controller) {
        confController = controller;
    }

    /**
     * 切换显示模式时设置会议信息，并记录切换次数
     *
     * @param conf
     */
    public void setConfWhileChangeViewMode(ConfInfo conf) {
        this.conf = conf;
        viewModeChanges++;
    }


    public void setControlPannel(final ControlPannelBase controlPannel) {
        this.controlPannel = controlPannel;
        // Registers this panel so the camera-open event reaches onOpened.
        controlPannel.addCallback(this);
    }

    public abstract void onStart();

    /**
     * 视频页面View也可以监听会议事件，更新显示状态
     */
    public void onConfEvent(String from, String action, List<ConfMember> members) {
    }

    /**
     * 视频页面初始化view
     */
    public abstract void initView();

    /**
     * 视频页面释放资源
     */
    public abstract void release();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    /**
     * 设置SRS camera View
     *
     * @param srsCameraView
     */
    public void setSrsCameraView(View srsCameraView) {
        this.srsCameraView = srsCameraView;
    }

    public void setSrsUVCCameraView(View srsUVCCamera){
        this.srsUvcCameraView =srsUVCCamera;
    }



    public int[] measureCamera(int width, int height) {
        if (controlPannel != null && controlPannel.videoEngine != null) {
            // Example: with no control panel or no video engine, 720x1280 returns {720, 1280}
            // unchanged; otherwise fitPreviewSize chooses the size.
            return controlPannel.fitPreviewSize(width, height);
        }

        return new int[]{width, height};
    }

    public VideoPannelBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPannelBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoPannelBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


}
