/*
 * Runs the app's live video: it publishes the camera over RTMP through an SrsPublisher, plays
 * streams in PLVideoView players, and moves a live between full-screen activities and one floating
 * window registered under FLOAT_TAG. Server calls go through VideoLiveApi inside AsyncTask or
 * Thread subclasses, which report back through ResultCallback or ListCallback; AsyncTask results
 * arrive on the main thread, while the two Thread subclasses call back on their own thread.
 * Publisher errors from rtmpCallback and encodeListener set liveState and post a reconnect, which
 * restartPublishing schedules five seconds later unless endLive or endLiveAndNotify has set
 * liveEnded. Shared state includes publisher, the resolution fields filled by calVideoSize, the
 * static SrsEncoder settings, currentPlayPath and badStateDialog. initPublisher must run first,
 * because createPublisher, updateCameraView, setScreenOrientation and switchResolution return
 * early while publisher is null.
 */
package com.ralreno.oncon.app.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.live.activity.LiveActivity;
import com.ralreno.oncon.app.live.activity.LiveCreatorChangeNameActivity;
import com.ralreno.oncon.app.live.activity.LiveDetailActivity;
import com.ralreno.oncon.app.live.activity.LiveInfoActivity;
import com.ralreno.oncon.app.live.activity.LiveListActivity;
import com.ralreno.oncon.app.live.activity.LivePlaybackActivity;
import com.ralreno.oncon.app.live.activity.LiveShareActivity;
import com.ralreno.oncon.app.live.activity.LiveShareGroupActivity;
import com.ralreno.oncon.app.live.activity.LiveShareViewerActivity;
import com.ralreno.oncon.app.live.activity.LiveViewerActivity;
import com.ralreno.oncon.app.live.widget.LiveCreatorDragFloatButton;
import com.ralreno.oncon.app.live.widget.LiveViewerDragFloatButton;
import com.ralreno.oncon.app.live.widget.LiveViewerPopView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.midezo.yasea.Constants;
import net.midezo.yasea.SrsCameraView;
import net.midezo.yasea.SrsEncodeHandler;
import net.midezo.yasea.SrsEncoder;
import net.midezo.yasea.SrsPublisher;
import net.midezo.yasea.SrsRecordHandler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewerInfo;
import unnamed.MessageCallback;
import unnamed.AppConfig;
import unnamed.StringUtil;
import unnamed.VideoLiveApi;
import unnamed.PathUtil;
import unnamed.EmojiChecker;
import unnamed.ResultCallback;
import unnamed.EventCallback;
import unnamed.FloatViewListener;
import unnamed.ApiResult;
import unnamed.DateUtil;
import unnamed.ResourceUtil;
import unnamed.BaseController;
import unnamed.RtmpClient;
import unnamed.DeviceUtil;
import unnamed.NetUtil;
import unnamed.CallManager;
import unnamed.ApiUrls;
import unnamed.LiveFloatView;
import unnamed.ForwardHelper;
import unnamed.LiveInfoDialog;
import unnamed.StreamStats;
import unnamed.ConfManager;
import unnamed.AppStartup;
import unnamed.StatsReporter;
import unnamed.FloatWindow;
import unnamed.CommendRequest;
import unnamed.ListCallback;
import unnamed.CommentRequest;
import unnamed.CryptoUtil;
import unnamed.InviteSender;
import unnamed.ShareCallback;
import unnamed.LiveHost;
import unnamed.VideoLiveInfo;
import unnamed.VideoLiveQuery;
import unnamed.VideoLiveListResult;
import unnamed.PermissionCallback;
import unnamed.TipoffRequest;
import unnamed.LiveCache;
import unnamed.UserGroupCache;
import unnamed.PlayerErrorListener;
import unnamed.LiveShareDialog;

/**
 * 直播对外接口
 */
public class LiveController extends BaseController implements LiveHost,
        LiveShareDialog.ShareListener, LiveShareDialog.RenameListener, LiveShareDialog.OwnerListener,
        LiveShareDialog.EndListener {

    /**
     * Tag under which AppStartup registers the floating window. Creator and viewer floats share
     * it, so at most one float exists at a time, and each lookup checks the view's class to tell
     * which kind it is.
     */
    public static final String FLOAT_TAG = "LIVE_CONTROLLER_TAG";
    /**
     * Request code that openRenameActivity passes to startActivityForResult; the calling activity
     * matches the rename result against it.
     */
    public static final int REQUEST_CODE_CHANGE_NAME = 0;
    /**
     * Intent extra keys. GROUP_ID_KEY carries a group id string and LIVE_DATA_KEY carries a whole
     * VideoLiveInfo, which putExtra accepts only because that type is Serializable or Parcelable.
     */
    public static final String GROUP_ID_KEY = "groupId";
    public static final String LIVE_ID_KEY = "liveId";
    public static final String LIVE_DATA_KEY = "liveData";
    /**
     * 3 * 60 * 1000 = 180000 milliseconds, which is three minutes.
     */
    public static final int LIVE_TIMEOUT_MS = 3 * 60 * 1000;
    /**
     * Built once at class load by plain string concatenation with no separator added, so any path
     * separator must already end the value that PathUtil.getAppDir() returns.
     */
    public static final String PLAYER_CACHE_DIR = PathUtil.getAppDir() + "PLDroidPlayer";

    // 直播弹出视图在父布局中的位置
    public int popViewIndex = 2;

    /**
     * Stays null until showLiveShareDialog runs; until then deleteLiveFromCallback has no listener
     * to report to.
     */
    public EventCallback closeListener;
    /**
     * Replaced by a new dialog on each showLiveShareDialog call; the previous instance is not
     * dismissed here.
     */
    public LiveShareDialog shareDialog;
    /**
     * Replaced on each showLiveInfoDialog call, like shareDialog.
     */
    public LiveInfoDialog liveInfoDialog;
    /**
     * Created on first use by getUserGroupCache, bound to the account username at that moment.
     */
    public UserGroupCache userGroupCache;

    /**
     * Guards only showBadStateDialog and dismissBadStateDialog; the dialog's confirm button clears
     * badStateDialog without taking this lock.
     */
    public static final Object DIALOG_LOCK = new Object();

    /**
     * Many methods cast the stored context to Activity (postRestart, createCreatorFloat,
     * createViewerFloat, openLiveShare, openRenameActivity). Those paths throw ClassCastException
     * unless the context passed here is an Activity.
     */
    public LiveController(Context context) {
        super(context);
    }

    /**
     * 推流出错后延时重连的计时器
     */
    public Handler restartHandler;
    /**
     * The pending reconnect posted by restartPublishing. It is kept so that a newer error can
     * remove it before posting its own, and so that stopRestartTimer can cancel it.
     */
    public Runnable restartRunnable;

    /**
     * Has no effect before the first restartPublishing call, because both fields start null.
     */
    private void stopRestartTimer() {
        if (restartHandler != null && restartRunnable != null) {
            restartHandler.removeCallbacks(restartRunnable);
        }
    }

    /**
     * The last path that startPlay handed to playPath. It lets startPlay skip a restart when that
     * same path is still playing.
     */
    public String currentPlayPath;

    // 直播已结束时不再重连
    public AtomicBoolean liveEnded = new AtomicBoolean(false);

    // 推流
    public SrsPublisher publisher;
    // 流连接状态监听
    public LiveStateListener stateListener;

    public View loadingView;
    public View bufferingView;

    /**
     * The last orientation accepted by setScreenOrientation. createPublisher and updateCameraView
     * apply it again to the publisher when the preview view changes.
     */
    public int screenOrientation = Configuration.ORIENTATION_PORTRAIT;

    // 预览分辨率
    public int previewWidth;
    /**
     * Camera capture size, set by calVideoSize and passed to setPreviewResolution whenever a
     * publisher or camera view is set up.
     */
    public int previewHeight;

    // 编码分辨率，推流输出分辨率
    public int outputWidth;
    /**
     * Encoded stream size, set by calVideoSize. Its width and height are swapped between portrait
     * and landscape.
     */
    public int outputHeight;

    public NetUtil networkHelper;

    /**
     * Starts at STATE_DISCONNECTED and changes only through setLiveStateValue, which the RTMP and
     * encoder callbacks call. startPublishIfAllowed reads it to avoid a second connect.
     */
    public AtomicInteger liveState = new AtomicInteger(STATE_DISCONNECTED);

    /**
     * States 1 to 3 (connecting, connected, publishing) make startPublishIfAllowed skip a new
     * publish. States 4 to 6 let it proceed; STATE_ERROR is set just before a reconnect is posted.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_PUBLISHING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_DISCONNECTED = 5;
    public static final int STATE_ERROR = 6;

    /**
     * Told of every change after liveState has been updated, on whatever thread the RtmpClient or
     * encoder callback runs on.
     */
    public interface LiveStateListener {
        void onStateChanged(int state);
    }

    /**
     * The state is stored before the listener is told, so a listener that reads liveState sees the
     * new value. stateListener is copied to a local, so a concurrent reset to null between the
     * check and the call cannot cause a NullPointerException.
     */
    private void setLiveStateValue(int state) {
        liveState.set(state);
        LiveStateListener listener = stateListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public AtomicBoolean playbackActive = new AtomicBoolean(false);

    /**
     * Only reads the flag, which starts false.
     */
    @Override
    public boolean isPlaybackActive() {
        return playbackActive.get();
    }

    /**
     * Both helpers go through the application's activity stack, so they work without a reference
     * to the activity itself.
     */
    public static void removeLiveActivity() {
        MyApplication.getInstance().activityStack.removeActivity(LiveActivity.class);
    }

    public static void removeViewerActivity() {
        MyApplication.getInstance().activityStack.removeActivity(LiveViewerActivity.class);
    }

    /**
     * Returns false until initPublisher has created a publisher.
     */
    public boolean isFrontCamera() {
        if (publisher == null) {
            return false;
        }
        return publisher.isUsingFrontCamera();
    }

    /**
     * 显示当前播放直播的界面
     */
    public void showLiveActivity() {
        // closeLiveFloat(false) removes a creator float without calling its onDestroy and then
        // starts LiveActivity, carrying the float's groupId when there is one.
        closeLiveFloat(false);
    }

    /**
     * Works in two steps. A LiveFloatView first gets onDestroy to release what it holds; then the
     * finally block removes the window from AppStartup even if onDestroy threw. Errors from either
     * step are only logged, so it can be called when no float exists.
     */
    public static void destroyFloatView() {
        try {
            FloatWindow floatWindow = AppStartup.get(FLOAT_TAG);
            if (floatWindow != null) {
                View view = floatWindow.getView();
                if (view instanceof LiveFloatView) {
                    ((LiveFloatView) view).onDestroy();
                }
            }
        } catch (Throwable t) {
            Log.verbose("destroyFloat:" + t.getMessage());
        } finally {
            try {
                AppStartup.destroy(FLOAT_TAG);
            } catch (Throwable t) {
                Log.exception(t);
            }
        }
    }

    /**
     * Does nothing without a float. With close true it removes the float and LiveViewerActivity;
     * with close false it removes the float and reopens LiveViewerActivity for the float's group.
     */
    public static void switchToViewer(boolean close) {
        FloatWindow floatWindow = AppStartup.get(FLOAT_TAG);
        if (floatWindow == null) {
            return;
        }
        LiveFloatView floatView = (LiveFloatView) floatWindow.getView();
        // The live data is read before destroyFloatView, because the view and its data are gone
        // afterwards.
        VideoLiveInfo live = floatView.getLiveData();
        destroyFloatView();
        if (close) {
            removeViewerActivity();
        } else {
            Intent intent = new Intent(MyApplication.getInstance(), LiveViewerActivity.class);
            intent.putExtra(GROUP_ID_KEY, live.groupId);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // Application context, which is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * @param closeFloat
     *            true销毁悬浮窗口、false打开直播界面
     */
    public void closeLiveFloat(boolean closeFloat) {
        // Stays empty when there is no creator float. The intent then carries no GROUP_ID_KEY
        // extra.
        String groupId = "";

        FloatWindow floatWindow = AppStartup.get(FLOAT_TAG);
        if (floatWindow != null) {
            View floatView = floatWindow.getView();
            // Only a creator float is handled; a viewer float under the same tag is left in place.
            if (floatView instanceof LiveCreatorDragFloatButton) {
                LiveCreatorDragFloatButton btn = (LiveCreatorDragFloatButton) floatView;
                groupId = btn.getLiveData().groupId;
                // With closeFloat false the button's onDestroy is skipped and only its window is
                // removed, so the button does not release what it holds on this path.
                if (closeFloat) {
                    btn.onDestroy();
                }
                AppStartup.destroy(FLOAT_TAG);
            }
        }

        if (!closeFloat) {
            // The application context plus FLAG_ACTIVITY_NEW_TASK allow the start even when the
            // controller's own context is not an Activity.
            Intent intent = new Intent(context.getApplicationContext(), LiveActivity.class);
            if (!TextUtils.isEmpty(groupId)) {
                intent.putExtra(GROUP_ID_KEY, groupId);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Order matters. Static SrsEncoder defaults are written first, then the publisher is built
     * with this controller's encode, RTMP and record listeners, then calVideoSize fills the size
     * fields, and only then is the camera started with those sizes. The SrsEncoder fields are
     * static, so they affect any encoder created afterwards.
     */
    public void initPublisher(SrsCameraView glPreView) {
        // 摄像头采集数据的宽，参数来源高清模板。
        SrsEncoder.vPrevWidth = VideoLiveInfo.HD_PREVIEW_WIDTH;
        // 摄像头采集数据的高，参数来源高清模板。
        SrsEncoder.vPrevHeight = VideoLiveInfo.HD_PREVIEW_HEIGHT;
        // 竖屏时视频输出的宽度
        SrsEncoder.vPortraitWidth = VideoLiveInfo.SD_OUT_SHORT;
        // 竖屏时视频输出的高度
        SrsEncoder.vPortraitHeight = VideoLiveInfo.SD_OUT_LONG;
        // 横屏时视频输出的宽度
        SrsEncoder.vLandscapeWidth = VideoLiveInfo.SD_OUT_LONG;
        // 横屏时视频输出的高度
        SrsEncoder.vLandscapeHeight = VideoLiveInfo.SD_OUT_SHORT;
        // Output size starts as the SD portrait size, short side as width and long side as height.
        SrsEncoder.vOutWidth = VideoLiveInfo.SD_OUT_SHORT;
        SrsEncoder.vOutHeight = VideoLiveInfo.SD_OUT_LONG;
        SrsEncoder.VFPS = VideoLiveInfo.SD_FPS;
        SrsEncoder.VGOP = VideoLiveInfo.SD_GOP;
        SrsEncoder.vBitrate = VideoLiveInfo.SD_BITRATE;
        SrsEncoder.I_FRAME_INTERVAL = VideoLiveInfo.SD_I_FRAME_INTERVAL;

        publisher = new SrsPublisher(glPreView);
        publisher.setEncodeHandler(new SrsEncodeHandler(encodeListener));
        publisher.setRtmpHandler(new RtmpClient(rtmpCallback));
        publisher.setRecordHandler(new SrsRecordHandler(recordListener));

        // "FHD" is not "SD", so calVideoSize takes its HD branch. The SD bitrate, FPS, GOP and
        // I-frame values written just above are replaced with HD values, and the output size
        // follows the device's current orientation.
        calVideoSize("FHD");
        publisher.setPreviewResolution(previewWidth, previewHeight);
        publisher.setOutputResolution(outputWidth, outputHeight);
        publisher.startCamera();
        // setScreenOrientation stops and restarts the camera just started, so the portrait setting
        // takes effect on the capture.
        setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Replaces the publisher with a new one bound to mSrsCameraView and carries over the camera id
     * and RTMP URL. It returns early when there is no publisher or the view is the same one. If
     * the new view is null, the old publisher is stopped and destroyed, but the field still refers
     * to that stopped instance.
     */
    public void createPublisher(SrsCameraView mSrsCameraView) {

        if (publisher == null) {
            return;
        }

        if (publisher.getCameraView() == mSrsCameraView) {
            return;
        }
        // Stays 0 when the old publisher had no view, so the new publisher then switches to camera
        // id 0.
        int cameraId = 0;
        // Read before onDestroy so the new publisher can reconnect to the same stream. An empty
        // URL means the new publisher only previews.
        String rtmpUrl = publisher.rtmpUrl;
        if (publisher.getCameraView() != null) {
            cameraId = publisher.getCamraId();
            publisher.stopPublish();
            publisher.onDestroy();
        }
        if (mSrsCameraView == null) {
            return;
        }
        // 创建视频数据推送给发送器
        publisher = new SrsPublisher(mSrsCameraView);
        publisher.setEncodeHandler(new SrsEncodeHandler(encodeListener));
        publisher.setRtmpHandler(new RtmpClient(rtmpCallback));
        publisher.setRecordHandler(new SrsRecordHandler(recordListener));

        // 设置摄像头采集数据的分辨率宽、高。
        publisher.setPreviewResolution(previewWidth, previewHeight);
        // 设置推流数据的分辨率宽、高。
        publisher.setOutputResolution(outputWidth, outputHeight);
        // 开启摄像头
        publisher.startCamera();
        // 设置屏幕方向
        publisher.setScreenOrientation(screenOrientation);
        // 切换前后摄像头
        publisher.switchCameraFace(cameraId);
        // Publishing resumes only when the old publisher already had a URL; otherwise the new one
        // only shows the preview.
        if (!TextUtils.isEmpty(rtmpUrl)) {
            // 开启并启动推流连接
            publisher.startPublish(rtmpUrl);
        }
    }
    
    /**
     * Destroys the publisher but leaves the field set, so later calls that check for null still
     * reach that destroyed instance.
     */
    public void releasePublisher(){
        if(publisher!=null){
            publisher.onDestroy();
        }
    }

    /**
     * Unlike createPublisher, keeps the same publisher and its RTMP connection. It only pauses
     * encoding, moves the preview to the new view, restarts the camera and resumes encoding.
     * createCreatorFloat uses this to move a running live's preview into the float button.
     */
    public void updateCameraView(SrsCameraView mSrsCameraView) {

        if (publisher == null) {
            return;
        }
        if (publisher.getCameraView() == mSrsCameraView) {
            return;
        }
        int cameraId = 0;
        String rtmpUrl = publisher.rtmpUrl;
        if (publisher.getCameraView() != null) {
            cameraId = publisher.getCamraId();
            // stopEncode rather than stopPublish, so the RTMP connection is not closed while the
            // view changes.
            publisher.stopEncode();
        }
        if (mSrsCameraView == null) {
            return;
        }
        // 设置新的预览视图
        publisher.setCameraView(mSrsCameraView);

        // 设置摄像头采集数据的分辨率宽、高。
        publisher.setPreviewResolution(previewWidth, previewHeight);
        // 开启摄像头
        publisher.startCamera();
        // 设置屏幕方向
        publisher.setScreenOrientation(screenOrientation);
        // 切换前后摄像头
        publisher.switchCameraFace(cameraId);
        // Encoding resumes only if a URL was set, that is, if publishing had been started before
        // the move.
        if (!TextUtils.isEmpty(rtmpUrl)) {
            // 重新开始编码
            publisher.startEncode();
        }
    }

    /**
     * 设置播放窗口，并随之初始化播放器
     */
    public void setupPlayer(final PLVideoView videoView, View loadingView, View bufferingView, final boolean isLive) {
        // Both indicator views are optional; createViewerFloat passes null for each, so the float
        // player shows neither.
        if (bufferingView != null) {
            videoView.setBufferingIndicator(bufferingView);
        }
        if (loadingView != null) {
            videoView.setCoverView(loadingView);
        }

        // Setting media-overlay Z order places this player's surface above other SurfaceViews in
        // the same window, such as a camera preview.
        videoView.getSurfaceView().setZOrderMediaOverlay(true);

        AVOptions options = new AVOptions();

        // 打印日志
        options.setInteger("log-level", Constants.LOG_LIVE_LIB);
        // 播放超时时长，单位毫秒
        options.setInteger("timeout", 10000);
        // Cache durations are in milliseconds: 500 for the normal buffer and 4000 for the largest
        // buffer allowed.
        options.setInteger("cache-buffer-duration", 500);
        options.setInteger("max-cache-buffer-duration", 4000);
        options.setInteger("mediacodec", 2);
        // The live-streaming option follows isLive: 1 for a live stream, 0 for recorded playback.
        options.setInteger("live-streaming", isLive ? 1 : 0);
        options.setInteger("fast-open", 1);
        options.setString("dns-server", "127.0.0.1");

        videoView.setAVOptions(options);

        // This and the listeners below only log, and only when Constants.canLog() allows it.
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                if (Constants.canLog()) {
                    Log.verbose("OnInfo, what = " + what + ", extra = " + extra);
                }
            }
        });

        videoView.setOnBufferingUpdateListener(new PLOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int precent) {
                if (Constants.canLog()) {
                    Log.verbose("onBufferingUpdate: " + precent) ;
                }
            }
        });

        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                if (Constants.canLog()) {
                    Log.verbose("Play Completed !");
                }
            }
        });

        // The default error listener. createViewerFloat replaces it with a subclass that also
        // reports the error and checks whether the live has ended.
        videoView.setOnErrorListener(new PlayerErrorListener());

        videoView.setOnVideoFrameListener(new PLOnVideoFrameListener() {
            @Override
            public void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts) {
                if (Constants.canLog()) {
                    Log.verbose("onVideoFrameAvailable: " + size + ", " + width + " x " + height + ", " + format + ", " + ts);
                }
            }
        });

        videoView.setOnAudioFrameListener(new PLOnAudioFrameListener() {
            @Override
            public void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long ts) {
                if (Constants.canLog()) {
                    Log.verbose("onAudioFrameAvailable: " + size + ", " + samplerate + ", " + channels + ", " + datawidth + ", " + ts);
                }
            }
        });

        // No looping, so playback of a recording stops at its end instead of starting over.
        videoView.setLooping(false);
        videoView.setDisplayAspectRatio(1);
    }

    /**
     * When publisher is null the orientation is not even stored, since the field is assigned after
     * the check. The camera is stopped and restarted so the new orientation reaches the capture.
     */
    public void setScreenOrientation(int orientation) {
        // 设置屏幕方向
        if (publisher == null) {
            return;
        }
        screenOrientation = orientation;
        publisher.setScreenOrientation(orientation);
        publisher.stopCamera();
        publisher.startCamera();
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        if (publisher != null) {
            // Cycles through camera ids. With two cameras, 0 becomes 1 and 1 becomes 0; with one
            // camera, (0 + 1) % 1 keeps id 0.
            int id = (publisher.getCamraId() + 1) % Camera.getNumberOfCameras();
            publisher.switchCameraFace(id);
        }
    }

    /**
     * Stops publishing and recording and cancels any pending reconnect, but does not destroy the
     * publisher. LiveStopTaskOrEnd calls it from a background thread, so every throwable is caught
     * and logged here.
     */
    public void stopAndRelease() {
        try {
            if (publisher != null) {
                publisher.stopPublish();
                publisher.stopRecord();
            }
            stopRestartTimer();
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    /**
     * True only for liveState "1" or "0". A null live, state "2" (which callers report as deleted)
     * and any other value give false.
     */
    private boolean checkLiveActive(VideoLiveInfo live) {
        if (live == null) {
            return false;
        }
        return "1".equals(live.liveState)
            || "0".equals(live.liveState);
    }

    public AlertDialog badStateDialog = null;

    /**
     * The lock is static, so creation is serialised across all controllers. At most one dialog per
     * controller is kept in badStateDialog. Confirming clears the field before endLive runs.
     */
    public void showBadStateDialog(final VideoLiveInfo live, final ResultCallback st) {
        // The null check outside the lock skips locking once a dialog exists; the second check
        // inside stops two callers from each building one. The dialog has only a confirm button,
        // so its only outcome is endLive.
        if (badStateDialog == null) {
            synchronized (DIALOG_LOCK) {
                if (badStateDialog == null) {
                    badStateDialog = new AlertDialog.Builder(context)
                        .setMessage(R.string.app_live_exit_with_bad_dialog_msg)
                        .setPositiveButton(R.string.confirm, (d, which) -> {
                            d.dismiss();
                            // Cleared before endLive runs, so a later showBadStateDialog can build
                            // a new dialog.
                            badStateDialog = null;
                            endLive(live, st);
                        }).show();
                }
            }
        }
    }

    /**
     * Clears the field even when the dialog is no longer showing, so the next showBadStateDialog
     * builds a fresh one.
     */
    public void dismissBadStateDialog() {
        if (badStateDialog!=null) {
            synchronized (DIALOG_LOCK) {
                if (badStateDialog!=null) {
                    if (badStateDialog.isShowing()) {
                        badStateDialog.dismiss();
                    }
                    badStateDialog = null;
                }
            }
        }
    }

    /**
     * Confirming calls endLive, which stops the publisher, ends the live on the server and
     * removes it from LiveCache.
     */
    public void confirmExit(final VideoLiveInfo live, final ResultCallback st) {
        // Cancel only closes the dialog; the live and the publisher keep running.
        new AlertDialog.Builder(context)
                .setMessage(R.string.app_live_exit_dialog_msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        endLive(live, st);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns without a liveId; a null live throws inside the try and is only logged. The preview
     * moves into the float button through updateCameraView before the window is built, and the
     * task is then sent to the back. Unlike createViewerFloat, this does not check whether a float
     * already exists under FLOAT_TAG first.
     */
    public void createCreatorFloat(VideoLiveInfo live) {
        try {
            if (TextUtils.isEmpty(live.liveId)) {
                return;
            }

            LiveCreatorDragFloatButton btn = new LiveCreatorDragFloatButton(context);
            btn.setLiveData(live);
            btn.setLiveController(this);
            updateCameraView(btn.cameraView);

            // The float's size and position come from dimension resources, with x measured back
            // from the screen width. It moves with a 500 ms bounce animation; if overlay
            // permission is denied, floatPermissionCallback reopens LiveActivity. Every view-state
            // callback is empty.
            AppStartup.with(context.getApplicationContext())
                    .setView(btn)
                    .setWidth(context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_w))
                    .setHeight(context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_h))
                    .setX(BaseActivity.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn__x))
                    .setY(context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_y))
                    .setDesktopShow(true)
                    .setMoveType(3,
                            context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h),
                            context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h))
                    .setMoveStyle(500L, new BounceInterpolator())
                    .setPermissionListener(floatPermissionCallback)
                    .setViewStateListener(new FloatViewListener() {
                        @Override
                        public void onShow() {
                        }
                        @Override
                        public void onHide() {
                        }
                        @Override
                        public void onMoveEnd() {
                        }
                        @Override
                        public void onMoveStart() {
                        }
                        @Override
                        public void onDismiss() {
                        }
                        @Override
                        public void onClick() {
                        }
                        @Override
                        public void onPositionUpdate(int xPx, int yPx) {
                        }
                    })
                    .setTag(FLOAT_TAG).build();

            ((Activity) context).moveTaskToBack(true);
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    /**
     * Builds a float only when none exists under FLOAT_TAG, but sends the task to the back either
     * way. The float's player is set up for live playback; it starts playing when the window shows
     * and stops when it hides or is dismissed. Each of those callbacks looks the view up again
     * from AppStartup instead of keeping btn.
     */
    public void createViewerFloat(final VideoLiveInfo live) {
        try {
            FloatWindow win = AppStartup.get(FLOAT_TAG);
            if (win == null) {
                final LiveViewerDragFloatButton btn = new LiveViewerDragFloatButton(context);
                setupPlayer(btn.videoView, null, null, true);
                // Every error is reported through reportPlayError. For code -3 the live info is
                // reloaded; if the load succeeds and the state is no longer "1", the user sees the
                // ended toast and switchToViewer(true) removes the float and the viewer activity.
                // The default listener then handles the code as usual.
                btn.videoView.setOnErrorListener(new PlayerErrorListener() {
                    @Override
                    public boolean onError(int code) {
                        reportPlayError(live.getPlayUrl(), code);

                        if (code == -3) {
                            loadLiveInfo(live, new ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success && !"1".equals(live.liveState)) {
                                        showToast(R.string.app_live_ended);
                                        switchToViewer(true);
                                    }
                                }
                            });
                        }

                        return super.onError(code);
                    }
                });
                btn.setLiveData(live);

                AppStartup.with(context.getApplicationContext())
                        .setView(btn)
                        .setWidth(context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_w))
                        .setHeight(context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_h))
                        .setX(BaseActivity.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn__x))
                        .setY(context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_y))
                        .setDesktopShow(true)
                        .setMoveType(3,
                                context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h),
                                context.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h))
                        .setMoveStyle(500L, new BounceInterpolator())
                        .setPermissionListener(viewerPermissionCallback)
                        .setViewStateListener(new FloatViewListener() {
                            @Override
                            public void onShow() {
                                // startPlay returns at once when the same path is already playing,
                                // so showing the window again does not restart the stream.
                                FloatWindow win = AppStartup.get(FLOAT_TAG);
                                if (win != null) {
                                    View floatView = win.getView();
                                    if (floatView instanceof LiveViewerDragFloatButton) {
                                        LiveViewerDragFloatButton btn = (LiveViewerDragFloatButton) floatView;
                                        startPlay(btn.videoView, live);
                                    }
                                }
                            }
                            @Override
                            public void onHide() {
                                FloatWindow win = AppStartup.get(FLOAT_TAG);
                                if (win != null) {
                                    View floatView = win.getView();
                                    if (floatView instanceof LiveViewerDragFloatButton) {
                                        LiveViewerDragFloatButton btn = (LiveViewerDragFloatButton) floatView;
                                        stopPlayer(btn.videoView);
                                    }
                                }
                            }
                            @Override
                            public void onMoveEnd() {
                            }
                            @Override
                            public void onMoveStart() {
                            }
                            @Override
                            public void onDismiss() {
                                FloatWindow win = AppStartup.get(FLOAT_TAG);
                                if (win != null) {
                                    View floatView = win.getView();
                                    if (floatView instanceof LiveViewerDragFloatButton) {
                                        LiveViewerDragFloatButton btn = (LiveViewerDragFloatButton) floatView;
                                        stopPlayer(btn.videoView);
                                    }
                                }
                            }
                            @Override
                            public void onClick() {
                            }
                            @Override
                            public void onPositionUpdate(int xPx, int yPx) {
                            }
                        })
                        .setTag(FLOAT_TAG).build();
            }
            ((Activity) context).moveTaskToBack(true);
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    /**
     * If overlay permission is denied, the creator is taken back to LiveActivity, and the float is
     * removed on the way.
     */
    public PermissionCallback floatPermissionCallback = new PermissionCallback() {
        @Override
        public void onSuccess() {
            Log.d("LiveController.show float btn.permission.onSuccess");
        }
        @Override
        public void onDenied() {
            showLiveActivity();
        }
    };

    /**
     * If overlay permission is denied, the float and LiveViewerActivity are both removed, which
     * ends viewing.
     */
    public PermissionCallback viewerPermissionCallback = new PermissionCallback() {
        @Override
        public void onSuccess() {
        }
        @Override
        public void onDenied() {
            switchToViewer(true);
        }
    };

    /**
     * If createViewerFloat failed to register a window, win is null and the resulting
     * NullPointerException is caught and logged.
     */
    public void showViewerFloat(VideoLiveInfo live) {
        try {
            createViewerFloat(live);

            FloatWindow win = AppStartup.get(FLOAT_TAG);
            if (!win.isShowing()) {
                win.show();
            }
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    public void showCreatorFloat(VideoLiveInfo live) {
        try {
            createCreatorFloat(live);

            FloatWindow win = AppStartup.get(FLOAT_TAG);
            if (!win.isShowing()) {
                win.show();
            }
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    /**
     * Only "SD" selects the SD values; any other value, including null and "FHD", selects HD. For
     * example, SD in portrait gives outputWidth SD_OUT_SHORT and outputHeight SD_OUT_LONG, swapped
     * in landscape. The bitrate, FPS, GOP and I-frame values go into static SrsEncoder fields, not
     * into the publisher.
     */
    private void calVideoSize(String liveDef) {

        int orientation = context.getResources().getConfiguration().orientation;
        boolean isLan = orientation == Configuration.ORIENTATION_LANDSCAPE;

        // 根据横竖屏自动设置输出分辨率的宽高
        if ("SD".equals(liveDef)) {
            this.previewWidth = VideoLiveInfo.SD_PREVIEW_WIDTH;
            this.previewHeight = VideoLiveInfo.SD_PREVIEW_HEIGHT;
            this.outputWidth = isLan ? VideoLiveInfo.SD_OUT_LONG : VideoLiveInfo.SD_OUT_SHORT;
            this.outputHeight = isLan ? VideoLiveInfo.SD_OUT_SHORT : VideoLiveInfo.SD_OUT_LONG;
            SrsEncoder.vBitrate = VideoLiveInfo.SD_BITRATE;
            SrsEncoder.VFPS = VideoLiveInfo.SD_FPS;
            SrsEncoder.VGOP = VideoLiveInfo.SD_GOP;
            SrsEncoder.I_FRAME_INTERVAL = VideoLiveInfo.SD_I_FRAME_INTERVAL;
        } else {
            this.previewWidth = VideoLiveInfo.HD_PREVIEW_WIDTH;
            this.previewHeight = VideoLiveInfo.HD_PREVIEW_HEIGHT;
            this.outputWidth = isLan ? VideoLiveInfo.HD_OUT_LONG : VideoLiveInfo.HD_OUT_SHORT;
            this.outputHeight = isLan ? VideoLiveInfo.HD_OUT_SHORT : VideoLiveInfo.HD_OUT_LONG;
            SrsEncoder.vBitrate = VideoLiveInfo.HD_BITRATE;
            SrsEncoder.VFPS = VideoLiveInfo.HD_FPS;
            SrsEncoder.VGOP = VideoLiveInfo.HD_GOP;
            SrsEncoder.I_FRAME_INTERVAL = VideoLiveInfo.HD_I_FRAME_INTERVAL;
        }
        Log.verbose("LiveController.calVideoSizeByVideoDef:"
            + previewWidth + ":" + previewHeight +
            ":" + outputWidth + ":" + outputHeight
            + ":" + SrsEncoder.vBitrate);
    }

    /**
     * With no publisher, even the size fields are left unchanged. Otherwise the new sizes are
     * recomputed and passed to the running publisher through switchWH.
     */
    public void switchResolution(String liveDef) {
        if (publisher != null) {
            calVideoSize(liveDef);
            publisher.switchWH(previewWidth, previewHeight, outputWidth, outputHeight);
        }
    }

    /**
     * Builds a VideoLiveInfo holding only the id and lets loadLiveInfo fill it. States "1" and "0"
     * open playback, "2" shows the deleted toast and anything else shows the invalid toast.
     * loadLiveInfo neither shows an error nor offers a retry, so a failed load only hides the
     * progress.
     */
    @Override
    public void enterLiveById(final String liveId) {
        final VideoLiveInfo live = new VideoLiveInfo();
        live.liveId = liveId;
        showProgress(R.string.wait, true);
        loadLiveInfo(live, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                hideProgress();
                if (success) {
                    if (checkLiveActive(live)) {
                        openPlaybackActivity(context, live);
                    } else if ("2".equals(live.liveState)) {
                        showToast(R.string.app_live_state_deleted);
                    } else {
                        showToast(R.string.app_live_state_invalid);
                    }
                }
            }
        });
    }

    /**
     * Checks run in a fixed order. While the user is creating a live, or watching one, the same
     * live is brought back and any other live id only shows a toast. Only when neither is active
     * is the live loaded and routed by its state. Both checks cast the float view without an
     * instanceof test.
     */
    @Override
    public void openLiveById(final String liveId) {

        if (isCreatorActive()) {
            FloatWindow win = AppStartup.get(FLOAT_TAG);
            if (win != null) {
                LiveCreatorDragFloatButton btn = (LiveCreatorDragFloatButton) win.getView();
                // liveId must not be null here, since equals is called on it.
                if (liveId.equals(btn.getLiveData().liveId)) {
                    showLiveActivity();
                    return;
                }
            }
            showToast(R.string.app_live_state_ing);
            return;
        }

        if (isViewerActive()) {
            FloatWindow win = AppStartup.get(FLOAT_TAG);
            if (win != null) {
                LiveViewerDragFloatButton btn = (LiveViewerDragFloatButton) win.getView();
                if (liveId.equals(btn.getLiveData().liveId)) {
                    switchToViewer(false);
                    return;
                }
            }
            showToast(R.string.app_live_view_ing);
            return;
        }

        final VideoLiveInfo live = new VideoLiveInfo();
        live.liveId = liveId;
        showProgress(R.string.wait, true);
        loadLiveInfo(live, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                hideProgress();
                if (!success) {
                    return;
                }
                // For state "1", a group that ConfManager does not know opens
                // LiveShareViewerActivity with the whole live; a known group opens
                // LiveViewerActivity by groupId.
                if ("1".equals(live.liveState)) {
                    if (ConfManager.getInstance().getGroupInfo(live.groupId) == null) {
                        Intent intent = new Intent(context, LiveShareViewerActivity.class);
                        intent.putExtra(LIVE_DATA_KEY, live);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LiveViewerActivity.class);
                        intent.putExtra(GROUP_ID_KEY, live.groupId);
                        context.startActivity(intent);
                    }
                } else if ("0".equals(live.liveState)) {
                    // For state "0", a recording opens only for a group known to ConfManager;
                    // otherwise the user sees the ended toast.
                    if (ConfManager.getInstance().getGroupInfo(live.groupId) == null) {
                        showToast(R.string.app_live_ended);
                    } else {
                        Intent intent = new Intent(context, LivePlaybackActivity.class);
                        intent.putExtra(LIVE_DATA_KEY, live);
                        context.startActivity(intent);
                    }
                } else if ("2".equals(live.liveState)) {
                    showToast(R.string.app_live_state_deleted);
                } else {
                    showToast(R.string.app_live_state_invalid);
                }
            }
        });
    }

    /**
     * Static, so float callbacks can use it without a controller. A null view is ignored and any
     * error from stopPlayback is logged.
     */
    public static void stopPlayer(PLVideoView videoView) {
        if (videoView == null) {
            return;
        }
        try {
            videoView.stopPlayback();
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    /**
     * Based only on whether the activity is in the stack; a viewer float with no activity behind
     * it does not count.
     */
    @Override
    public boolean isViewerActive() {
        return MyApplication.getInstance().activityStack.getActivity(LiveViewerActivity.class) != null;
    }

    @Override
    public boolean isCreatorActive() {
        return MyApplication.getInstance().activityStack.getActivity(LiveActivity.class) != null;
    }

    /**
     * Matches creatorUsername against the bound phone number or the uuid. runStartTask stamps
     * creatorUsername with the phone number, so lives started on this device match the first test.
     */
    @Override
    public boolean isLiveOwner(VideoLiveInfo live) {
        return AccountData.getInstance().getBindphonenumber().equals(live.creatorUsername) ||
            AccountData.getInstance().getOnconUuid().equals(live.creatorUsername);
    }

    /**
     * closeListener is replaced on each call, and deleteLiveFromCallback reports to the latest one.
     */
    public void showLiveShareDialog(Context context, VideoLiveInfo live, EventCallback st) {
        closeListener = st;
        shareDialog = new LiveShareDialog(context, live);
        shareDialog.setLiveData(live);
        // Each cast picks one setListener overload. An uncast this matches all four interfaces
        // this class implements, and the call would be ambiguous.
        shareDialog.setListener((LiveShareDialog.ShareListener) this);
        shareDialog.setListener((LiveShareDialog.RenameListener) this);
        shareDialog.setListener((LiveShareDialog.OwnerListener) this);
        shareDialog.setListener((LiveShareDialog.EndListener) this);
        shareDialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity context. The "from" extra is added
     * only when it is not empty.
     */
    @Override
    public void openWebPage(String from) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", AppConfig.liveBroadcastUrl);
        if (!TextUtils.isEmpty(from)){
            intent.putExtra("from", from);
        }
        context.startActivity(intent);
    }

    /**
     * Casts the context to Activity, so the controller must have been built with one.
     */
    public void openLiveShare(VideoLiveInfo live) {
        Intent intent = new Intent(context, LiveShareActivity.class);
        intent.putExtra(LIVE_DATA_KEY, live);
        ((Activity)context).startActivity(intent);
    }

    /**
     * Decides which stored group messages of the three live types belong in one live's history;
     * the caller handles plain text itself. A message counts only if its liveId matches.
     * TYPE_LIVE_OP_61 keeps subtype "1", drops "2" and drops everything else through the final
     * false. TYPE_LIVE_START_AND_END drops subType "5" and "6" and keeps the rest. The two types
     * read different keys, "subtype" and "subType".
     */
    public boolean filterLiveMessageForLoad(VideoLiveInfo live, SIXmppMessage msg) {

        if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType
            || SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType
            || SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType) {
            HashMap<String, String> ext = OnconIMMessage.parseExtMsg(msg.textContent);
            // live.liveId must not be null. A message whose liveId is missing gives null from the
            // map and is dropped.
            if (!live.liveId.equals(ext.get("liveId"))) {
                return false;
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType) {
                String subType = ext.get("subtype");
                if ("1".equals(subType)) {
                    return true;
                } else if ("2".equals(subType)) {
                    return false;
                }
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType) {
                String subType = ext.get("subType");
                if ("5".equals(subType) || "6".equals(subType)) {
                    return false;
                }
                return true;
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType) {
                // Only opType "1" is kept; for it the operator's display name is looked up from
                // ConfManager's contacts.
                String opt = ext.get("opType");
                if (!"1".equals(opt)) {
                    return false;
                }
                String operator = ext.get("operator");
                String operatorName = ConfManager
                    .getInstance().getContactHelper().getDisplayName(operator);
                // 附加操作者的名字
                msg.textContent = msg.textContent + "|||operatorUsername=" + operatorName;
                return true;
            }
        }

        return false;
    }

    /**
     * Used for messages as they arrive. Non-emoji text sent to the live's group is kept; other
     * text, including emoji-only text, falls through and is dropped. Unlike
     * filterLiveMessageForLoad, subtype "2" is kept with the target group appended, and every
     * start or end message is kept. msg.to and msg.contentType must not be null.
     */
    public boolean filterLiveMessage(VideoLiveInfo live, SIXmppMessage msg) {
        if (msg.to.equals(live.groupId) && msg.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)) {
            if (!EmojiChecker.isEmoji(msg.textContent)) {
                return true;
            }
        }

        if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType
            || SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType
            || SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType) {
            HashMap<String, String> ext = OnconIMMessage.parseExtMsg(msg.textContent);
            if (!live.liveId.equals(ext.get("liveId"))) {
                return false;
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == msg.contentType) {
                String subType = ext.get("subtype");
                if ("1".equals(subType)) {
                    return true;
                } else if ("2".equals(subType)) {
                    msg.textContent = msg.textContent + "|||groupId=" + msg.to;
                    return true;
                }
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == msg.contentType) {
                return true;
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == msg.contentType) {
                String opt = ext.get("opType");
                if (!"1".equals(opt)) {
                    return false;
                }
                String operator = ext.get("operator");
                String operatorName = ConfManager
                    .getInstance().getContactHelper().getDisplayName(operator);
                // 附加操作者的名字
                msg.textContent = msg.textContent + "|||operatorUsername=" +  operatorName;
                return true;
            }
        }
        return false;
    }

    /**
     * Sends through ForwardHelper and returns the message object it creates.
     */
    public SIXmppMessage sendLiveMessage(String toUserName, String textContent) {
        return ForwardHelper.getInstance().sendTextMessage(toUserName, textContent);
    }

    /**
     * Ignored (false) when the kick has expired or when acceptRes is not this device's id. Otherwise the
     * live is stopped on this device only (endOnServer false, so no server end and no cache
     * removal). endLiveAndNotify calls back at once, so the activity finishes before the
     * background stop completes.
     */
    public boolean handleKickMessage(final VideoLiveInfo live, HashMap<String, String> opt) {
        // The kick is parsed as a map; an expired kick is ignored before the device check is made.
        String expireTime = opt.get("expireTime");
        if (DateUtil.isExpired(expireTime)) {
            return false;
        }

        // Only the device whose id equals acceptRes acts on the kick. local must not be null,
        // since equals is called on it.
        String acceptRes = opt.get("acceptRes");
        String local = DeviceUtil.getDeviceId(MyApplication.getInstance());
        if (!local.equals(acceptRes)) {
            return false;
        }
        showTip(R.string.app_live_kick_by_other);
        showProgress(R.string.wait, true);
        endLiveAndNotify(live, false, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                hideProgress();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        return true;
    }

    /**
     * publisher is used directly, so this throws if initPublisher never ran. The stream is
     * stopped, resized and restarted on the same URL.
     */
    public void restartPublishWithUrl(String liveDef) {
        publisher.stopPublish();
        switchResolution(liveDef);
        publisher.startPublish(publisher.rtmpUrl);
    }

    /**
     * Sets liveEnded before anything else, so error callbacks already in flight cannot schedule a
     * reconnect. The callback runs at once with true, before the background stop finishes and
     * whatever the server answers. With endOnServer false the live is only stopped on this device:
     * there is no api.endLive call and LiveCache keeps the entry.
     */
    public void endLiveAndNotify(VideoLiveInfo live, boolean endOnServer, ResultCallback st) {
        liveEnded.set(true);
        // isEnd takes the value of endOnServer, so with false the task only stops locally.
        new LiveStopTaskOrEnd(endOnServer, st).execute(live);
        if (endOnServer) {
            // The cache entry is removed right away on the calling thread, not after the server
            // replies.
            LiveCache.getInstance().removeLive(live);
        }
        if (st != null) {
            st.onResult(true);
        }
    }

    /**
     * Stops the stream, ends the live on the server and drops it from
     * LiveCache. It also sets liveEnded, so no reconnect follows. The callback gets true at once,
     * before the background task has run.
     */
    public void endLive(VideoLiveInfo live, ResultCallback st) {
        // The one-argument task keeps isEnd at true, so the server end call is always made here.
        liveEnded.set(true);
        new LiveStopTaskOrEnd(st).execute(live);
        LiveCache.getInstance().removeLive(live);

        if (st != null) {
            st.onResult(true);
        }
    }

    /**
     * Uses the playback URL when recordUrl is set and the live URL otherwise. It then shows the
     * controller's own loadingView and bufferingView fields, not the views given to setupPlayer,
     * and starts the stream. The chosen path must not be null, since equals is called on it.
     */
    public void startPlay(PLVideoView videoView, VideoLiveInfo live) {
        if (videoView == null) {
            return;
        }

        String playPath;
        if (!TextUtils.isEmpty(live.recordUrl)) {
            playPath = live.getPlaybackUrl();
        } else {
            playPath = live.getPlayUrl();
        }
        Log.d("LiveController:startPlay:path:" + playPath);

        // Both tests are needed. A view on the same path that has stopped, for example after the
        // float hid, still gets restarted.
        if (playPath.equals(currentPlayPath) && videoView.isPlaying()) {
            return;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (bufferingView != null) {
            bufferingView.setVisibility(View.VISIBLE);
        }

        currentPlayPath = playPath;

        playPath(videoView, playPath);
    }

    /**
     * The path is given to the analytics event in both of its arguments.
     */
    public void playPath(PLVideoView videoView, String playPath) {
        videoView.setVideoPath(playPath);
        videoView.start();

        analytics.recordStream("live_videostream_read", playPath, playPath);
    }

    public void openDetailActivity(VideoLiveInfo live) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra(LIVE_DATA_KEY, live);
        this.context.startActivity(intent);
    }

    /**
     * Only live.liveId is sent. The server delete runs in LiveStopTaskRequest, and LiveCache is
     * not changed here.
     */
    public void deleteLive(final VideoLiveInfo live, ResultCallback st) {
        new LiveStopTaskRequest(st).execute(live.liveId);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any context start the playback screen.
     */
    public void openPlaybackActivity(Context context, VideoLiveInfo live) {
        Intent intent = new Intent(context, LivePlaybackActivity.class);
        intent.putExtra(LIVE_DATA_KEY, live);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shares to the live's own group. showShareTip is false, so the current activity is not
     * finished after sending.
     */
    public void shareLiveToChat(final VideoLiveInfo live) {
        ArrayList<String> users = new ArrayList<>();
        users.add(live.groupId);
        shareLiveToUsers(live, users, false);
    }

    /**
     * LiveCountTask fetches the lives on air that the user joined in the group; its result goes to
     * st on the main thread.
     */
    @Override
    public void runCountTask(String groupId, ListCallback st) {
        new LiveCountTask(st).execute(groupId);
    }

    /**
     * LiveQueryTask calls listCreatedLivesByState for the group.
     */
    public void runQueryTask(String groupId, ListCallback st) {
        new LiveQueryTask(st).execute(groupId);
    }

    /**
     * LiveSettingTask calls commendLive; a failure also shows an error after st gets false.
     */
    public void runCommendTask(CommendRequest request, ResultCallback st) {
        new LiveSettingTask(st).execute(request);
    }

    /**
     * LiveActionTask calls addComment; a failure also shows an error after st gets false.
     */
    public void runCommentTask(CommentRequest request, ResultCallback st) {
        new LiveActionTask(st).execute(request);
    }

    /**
     * The callback runs on the new thread, not the main thread, so st must switch threads before
     * touching views.
     */
    @Override
    public void runDataTask(String groupId, ListCallback st) {
        new LiveDataThread(groupId, st).start();
    }

    /**
     * While a query is running, a second call is dropped and its callback is never invoked.
     * compareAndSet makes the check and the set one atomic step.
     */
    @Override
    public void runHistoryTask(String groupId, ListCallback st) {
        // 同一时间只查询一次
        if (historyLoading.compareAndSet(false, true)) {
            new LiveHistoryThread(groupId, st).start();
        }
    }

    /**
     * LiveReportTask passes groupId and liveState as its two parameters; enterLive uses state "1".
     */
    public void runCreatedLivesTask(String groupId, String liveState, ListCallback st) {
        new LiveReportTask(st).execute(groupId, liveState);
    }

    /**
     * LiveOpenTask calls listViewers.
     */
    public void runViewersTask(VideoLiveInfo live, ResultCallback st) {
        new LiveOpenTask(st).execute(live);
    }

    /**
     * Runs LiveEndTask, whose background call is api.updateLiveName.
     */
    public void runRenameTask(VideoLiveInfo live, ResultCallback st) {
        new LiveEndTask(st).execute(live);
    }

    /**
     * Stamps the live with this account's phone number and this device's id before the start
     * request. LiveJoinTask adds the live to LiveCache on success.
     */
    public void runStartTask(VideoLiveInfo live, ResultCallback st) {
        live.creatorUsername = AccountData.getInstance().getBindphonenumber();
        live.deviceId = DeviceUtil.getDeviceId(MyApplication.getInstance());
        new LiveJoinTask(st).execute(live);
    }

    /**
     * Retry calls loadLiveInfoWithRetry again with the same arguments, so each failure can show
     * this dialog again. Cancel only closes it; st has already received false.
     */
    private void showInfoFailDialog(final VideoLiveInfo live, final boolean showProgress, final ResultCallback st) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.app_live_get_info_fail)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        loadLiveInfoWithRetry(live, showProgress, st);

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .show();
    }

    /**
     * With showProgress true, a failure both opens the retry dialog and reports false to st, so st
     * can be called several times: false, then true after a retry that succeeds. needError is
     * false for the task, so no error message is shown either way, and LiveInfoTask hides the
     * progress itself.
     */
    public void loadLiveInfoWithRetry(final VideoLiveInfo live, final boolean showProgress, final ResultCallback st) {
        if (showProgress) {
            showProgress(R.string.app_live_get_info_ing, true);
        }

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (showProgress && !success) {
                    showInfoFailDialog(live, showProgress, st);
                }
                if (st != null) {
                    st.onResult(success);
                }
            }
        };

        new LiveInfoTask(callback, false).execute(live);
    }

    /**
     * Set by runHistoryTask and cleared by LiveHistoryThread once it finishes, whether or not it
     * succeeded.
     */
    public AtomicBoolean historyLoading = new AtomicBoolean(false);

    /**
     * Loads the joined lives starting from midnight at the start of the previous day, local time.
     * The callback runs on this thread inside finally, so it is called even when the request
     * throws, with whatever result holds by then.
     */
    public class LiveHistoryThread extends Thread {

        public VideoLiveQuery query = new VideoLiveQuery();
        public VideoLiveListResult result = new VideoLiveListResult();
        public ListCallback st;

        public LiveHistoryThread(String groupId, ListCallback st) {
            this.query.groupId = groupId;
            this.st = st;
        }

        @Override
        public void run() {
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                // 从前一天零点开始查询
                Calendar c = Calendar.getInstance();
                // Going back one day before resetting the hour rolls over month and year edges;
                // the first day of a month becomes the last day of the month before. Milliseconds
                // are not reset, which is harmless here because the format has no milliseconds
                // field.
                c.add(Calendar.DATE, -1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                query.startTime = DateUtil.format("-", ":", c);
                api.listJoinedLives(query, result);
            } catch (Exception e) {
                Log.exception(e);
            } catch (Throwable t) {
                Log.exception(t);
            } finally {
                // Cleared before the callback runs, so a callback that calls runHistoryTask again
                // can start a new query.
                historyLoading.set(false);
                try {
                    if (st != null) {
                        st.onResult(result);
                    }
                } catch (Throwable t) {
                    Log.exception(t);
                }
            }
        }
    }

    /**
     * Runs api.deleteLive in the background. On the main thread it hides the progress that
     * deleteLiveFromCallback and showDeleteMenu show; on failure it shows the server's message, or
     * the generic failure text when that message is empty.
     */
    public class LiveStopTaskRequest extends AsyncTask<String, Integer, ApiResult> {

        public String liveId;
        public ResultCallback rs;

        public LiveStopTaskRequest(ResultCallback rs) {
            this.rs = rs;
        }

        @Override
        public ApiResult doInBackground(String... reqs) {

            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                liveId = reqs[0];
                result = api.deleteLive(liveId);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if (result.isSuccess()) {
                if (rs != null) {
                    rs.onResult(true);
                }
            } else {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
                if (rs != null) {
                    rs.onResult(false);
                }
            }
        }
    }

    /**
     * Stops publishing on the background thread, then ends the live on the server when isEnd is
     * true. onPostExecute always destroys the float, whatever the result. rs is stored but not
     * called; endLive and endLiveAndNotify report to their callbacks themselves.
     */
    public class LiveStopTaskOrEnd extends AsyncTask<VideoLiveInfo, Integer, ApiResult> {

        public VideoLiveInfo live;
        public boolean isEnd = true;
        public ResultCallback rs;

        public LiveStopTaskOrEnd(ResultCallback rs) {
            this.rs = rs;
        }

        public LiveStopTaskOrEnd(boolean isEnd, ResultCallback rs) {
            this.isEnd = isEnd;
            this.rs = rs;
        }

        @Override
        public ApiResult doInBackground(VideoLiveInfo... reqs) {
            try {
                // Caught separately, so a failing local stop does not prevent the server end call.
                stopAndRelease();
            } catch (Throwable t) {
                Log.exception(t);
            }
            ApiResult result = null;
            if (isEnd) {
                try {
                    VideoLiveApi api = new VideoLiveApi(context);
                    live = reqs[0];
                    result = api.endLive(live);
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            destroyFloatView();
        }
    }

    /**
     * Runs api.reportLive for a TipoffRequest and takes no callback; only a failure reaches the
     * user, as an error message.
     */
    public class LiveStatusTask extends AsyncTask<TipoffRequest, Integer, ApiResult> {

        public TipoffRequest request;

        public LiveStatusTask() {
        }

        @Override
        public ApiResult doInBackground(TipoffRequest... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                request = reqs[0];
                result = api.reportLive(request);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (!result.isSuccess()) {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                        : result.getMessage());
            }
        }
    }

    /**
     * Runs api.updateLiveName. Success gives true; failure shows the message, or the generic
     * failure text when it is empty, and gives false.
     */
    public class LiveEndTask extends AsyncTask<VideoLiveInfo, Integer, ApiResult> {

        public VideoLiveInfo live;
        public ResultCallback callback;

        public LiveEndTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(VideoLiveInfo... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                live = reqs[0];
                result = api.updateLiveName(live);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }


    /**
     * Runs api.listViewers, with the same success and failure handling as LiveEndTask.
     */
    public class LiveOpenTask extends AsyncTask<VideoLiveInfo, Integer, ApiResult> {

        public VideoLiveInfo live;
        public ResultCallback callback;

        public LiveOpenTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(VideoLiveInfo... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                live = reqs[0];
                result = api.listViewers(live);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    /**
     * Same handling as LiveOpenTask, calling api.listNoViewers instead.
     */
    public class LiveCloseTask extends AsyncTask<VideoLiveInfo, Integer, ApiResult> {

        public VideoLiveInfo live;
        public ResultCallback callback;

        public LiveCloseTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(VideoLiveInfo... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                live = reqs[0];
                result = api.listNoViewers(live);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    /**
     * Runs api.startLive. On success the live is added to LiveCache before the callback, so the
     * entry already exists when the caller continues; endLive later removes it.
     */
    public class LiveJoinTask extends AsyncTask<VideoLiveInfo, Integer, ApiResult> {

        public VideoLiveInfo live;
        public ResultCallback callback;

        public LiveJoinTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(VideoLiveInfo... lives) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                live = lives[0];
                result = api.startLive(live);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                LiveCache.getInstance().addLive(live);
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    /**
     * Runs api.recordView for a ViewerInfo, with the same success and failure handling as
     * LiveEndTask.
     */
    public class LiveUpdateTask extends AsyncTask<ViewerInfo, Integer, ApiResult> {

        public ViewerInfo info;
        public ResultCallback callback;

        public LiveUpdateTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(ViewerInfo... infos) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                info = infos[0];
                result = api.recordView(info);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    /**
     * Runs api.getLive on the passed object. Callers such as openLiveById then read liveState from
     * that same object. hideProgress runs on every result, and needError decides whether a failure
     * is shown.
     */
    public class LiveInfoTask extends AsyncTask<VideoLiveInfo, Integer, ApiResult> {

        public VideoLiveInfo live;
        public boolean needError = true;
        public ResultCallback rs;

        public LiveInfoTask(ResultCallback rs, boolean needError) {
            this.rs = rs;
            this.needError = needError;
        }

        @Override
        public ApiResult doInBackground(VideoLiveInfo... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                live = reqs[0];
                result = api.getLive(live);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if (result.isSuccess()) {
                if (rs != null) {
                    rs.onResult(true);
                }
            } else {
                if (needError) {
                    showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                        : result.getMessage());
                }
                if (rs != null) {
                    rs.onResult(false);
                }
            }
        }
    }

    /**
     * On success the "liveRight" value from the JSON data is stored through contactManager. A
     * missing key or data that is not a JSONObject reports false instead of true.
     */
    public class LiveRightQueryTask extends AsyncTask<String, Integer, ApiResult> {

        public String groupUsername;
        public ResultCallback st;

        public LiveRightQueryTask(ResultCallback st) {
            this.st = st;
        }

        @Override
        public ApiResult doInBackground(String... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                groupUsername = reqs[0];
                result = api.getLiveRight(groupUsername);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgress();
            if (result.isSuccess()) {
                JSONObject response = (JSONObject) result.getData();
                try {
                    MyApplication.getInstance().contactManager.setLiveRight(groupUsername,
                        response.getString("liveRight"));
                    if (st != null) {
                        st.onResult(true);
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    if (st != null) {
                        st.onResult(false);
                    }
                }
            } else {
                if (st != null) {
                    st.onResult(false);
                }
            }
        }
    }

    /**
     * Takes groupId and right as its two parameters, and stores the right locally only after the
     * server accepts it.
     */
    public class LiveRightUpdateTask extends AsyncTask<String, Integer, ApiResult> {

        public String groupUsername;
        public String right;
        public ResultCallback st;

        public LiveRightUpdateTask(ResultCallback st) {
            this.st = st;
        }

        @Override
        public ApiResult doInBackground(String... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                groupUsername = reqs[0];
                right = reqs[1];
                result = api.setLiveRight(groupUsername, right);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                MyApplication.getInstance().contactManager.setLiveRight(
                    groupUsername, right);
                if (st != null) {
                    st.onResult(true);
                }
            } else {
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                        : result.getMessage());
                if (st != null) {
                    st.onResult(false);
                }
            }
        }
    }

    /**
     * Builds one live's chat history from the group messages stored locally. A start time of 0
     * gives an empty list, and an end time of 0 means there is no upper bound. Non-emoji text is
     * kept only within the window; every other message, emoji text included, goes to
     * filterLiveMessageForLoad, which checks no end time. With start 1000 and end 5000, text at
     * 3000 is kept, text at 6000 is skipped, and a live message at 6000 is still passed to the
     * filter.
     */
    public class LiveMessageLoadTask extends AsyncTask<String, Integer, List<SIXmppMessage>> {

        public VideoLiveInfo live;
        public MessageCallback st;

        public LiveMessageLoadTask(VideoLiveInfo live, MessageCallback st) {
            this.live = live;
            this.st = st;
        }

        @Override
        public List<SIXmppMessage> doInBackground(String... reqs) {
            List<SIXmppMessage> total = new ArrayList<>();
            try {
                long start = this.live.getStartTimeMillis();
                if (start == 0) {
                    return total;
                }
                long end = this.live.getEndTimeMillis();
                List<SIXmppMessage> groupMessages = ConfManager
                    .getInstance().getMessages(live.groupId);
                if (groupMessages != null) {
                    for (SIXmppMessage msg : groupMessages) {

                        if (msg.time < start) {
                            continue;
                        }

                        if (msg.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)) {
                            if (!EmojiChecker.isEmoji(msg.textContent)) {
                                if (end == 0) {
                                    total.add(msg);
                                } else {
                                    if (msg.time > end) {
                                        continue;
                                    }
                                    total.add(msg);
                                }
                                continue;
                            }
                        }

                        if (filterLiveMessageForLoad(live, msg)) {
                            total.add(msg);
                        }
                    }
                    // Sorted only when the group had stored messages; the list is built in stored
                    // order.
                    ResourceUtil.sortByTime(total);
                }

            } catch (Exception e) {
                Log.exception(e);
            }
            return total;
        }

        @Override
        public void onPostExecute(List<SIXmppMessage> list) {
            if (st != null) {
                st.onMessages(list);
            }
        }
    }

    /**
     * st gets the result first, even after a failure. An error is shown only when nothing loaded
     * and the API status is "1".
     */
    public class LiveCountTask extends AsyncTask<String, Integer, ApiResult> {

        public VideoLiveQuery query = new VideoLiveQuery();
        public VideoLiveListResult result = new VideoLiveListResult();
        public ListCallback st;

        public LiveCountTask(ListCallback st) {
            this.st = st;
        }

        @Override
        public ApiResult doInBackground(String... reqs) {
            ApiResult apiResult = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                query.groupId = reqs[0];
                apiResult = api.listJoinedLivesOnAir(query, result);
            } catch (Exception e) {
                Log.exception(e);
            }
            return apiResult;
        }

        @Override
        public void onPostExecute(ApiResult apiResult) {
            if (st != null) {
                st.onResult(result);
            }
            if (!result.loaded && "1".equals(apiResult.getStatus())) {
                showError(TextUtils.isEmpty(apiResult.getMessage()) ? context.getString(R.string.fail)
                    : apiResult.getMessage());
            }
        }
    }

    /**
     * Same flow as LiveCountTask, calling listCreatedLivesByState.
     */
    public class LiveQueryTask extends AsyncTask<String, Integer, ApiResult> {

        public VideoLiveQuery query = new VideoLiveQuery();
        public VideoLiveListResult result = new VideoLiveListResult();
        public ListCallback st;

        public LiveQueryTask(ListCallback st) {
            this.st = st;
        }

        @Override
        public ApiResult doInBackground(String... reqs) {
            ApiResult apiResult = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                query.groupId = reqs[0];
                apiResult = api.listCreatedLivesByState(query, result);
            } catch (Exception e) {
                Log.exception(e);
            }
            return apiResult;
        }

        @Override
        public void onPostExecute(ApiResult apiResult) {
            if (st != null) {
                st.onResult(result);
            }
            if (!result.loaded && "1".equals(apiResult.getStatus())) {
                showError(TextUtils.isEmpty(apiResult.getMessage()) ? context.getString(R.string.fail)
                    : apiResult.getMessage());
            }
        }
    }

    /**
     * Same flow as LiveCountTask, also sending the liveState filter to listCreatedLives.
     */
    public class LiveReportTask extends AsyncTask<String, Integer, ApiResult> {

        public VideoLiveQuery query = new VideoLiveQuery();
        public VideoLiveListResult result = new VideoLiveListResult();
        public ListCallback st;

        public LiveReportTask(ListCallback st) {
            this.st = st;
        }

        @Override
        public ApiResult doInBackground(String... reqs) {
            ApiResult apiResult = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                query.groupId = reqs[0];
                query.liveState = reqs[1];
                apiResult = api.listCreatedLives(query, result);
            } catch (Exception e) {
                Log.exception(e);
            }
            return apiResult;
        }

        @Override
        public void onPostExecute(ApiResult apiResult) {
            if (st != null) {
                st.onResult(result);
            }
            if (!result.loaded && "1".equals(apiResult.getStatus())) {
                showError(TextUtils.isEmpty(apiResult.getMessage()) ? context.getString(R.string.fail)
                    : apiResult.getMessage());
            }
        }
    }

    /**
     * Exceptions are logged and the callback still runs on this thread. An Error other than an
     * Exception ends the thread before the callback.
     */
    public class LiveDataThread extends Thread {

        public VideoLiveQuery query = new VideoLiveQuery();
        public VideoLiveListResult result = new VideoLiveListResult();
        public ListCallback st;

        public LiveDataThread(String groupId, ListCallback st) {
            this.query.groupId = groupId;
            this.st = st;
        }

        @Override
        public void run() {
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                api.getDoingLive(query, result);
            } catch (Exception e) {
                Log.exception(e);
            }
            if (st != null) {
                st.onResult(result);
            }
        }
    }

    /**
     * The callback runs before the error is shown, unlike the tasks that show the error first.
     */
    public class LiveActionTask extends AsyncTask<CommentRequest, Integer, ApiResult> {

        public CommentRequest request;
        public ResultCallback st;

        public LiveActionTask(ResultCallback st) {
            this.st = st;
        }

        @Override
        public ApiResult doInBackground(CommentRequest... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                request = reqs[0];
                result = api.addComment(request);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                if (st != null) {
                    st.onResult(true);
                }
            } else {
                if (st != null) {
                    st.onResult(false);
                }
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
            }
        }
    }

    public class LiveSettingTask extends AsyncTask<CommendRequest, Integer, ApiResult> {

        public CommendRequest request;
        public ResultCallback st;

        public LiveSettingTask(ResultCallback st) {
            this.st = st;
        }

        @Override
        public ApiResult doInBackground(CommendRequest... reqs) {
            ApiResult result = null;
            try {
                VideoLiveApi api = new VideoLiveApi(context);
                request = reqs[0];
                result = api.commendLive(request);
            } catch (Exception e) {
                Log.exception(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result.isSuccess()) {
                if (st != null) {
                    st.onResult(true);
                }
            } else {
                if (st != null) {
                    st.onResult(false);
                }
                showError(TextUtils.isEmpty(result.getMessage()) ? context.getString(R.string.fail)
                    : result.getMessage());
            }
        }
    }

    /**
     * The share-dialog callback opens LiveShareActivity, which requires an Activity context.
     */
    @Override
    public void shareLive(VideoLiveInfo live) {
        openLiveShare(live);
    }

    /**
     * Brings LiveActivity back to the front once sharing is done.
     */
    @Override
    public void onShareDone() {
        DeviceUtil.bringToFront(context, LiveActivity.class);
    }

    /**
     * Stops the pop view and removes it from float_layout. The cast assumes float_layout is a
     * LinearLayout, as showPopView requires.
     */
    @Override
    public void removePopView(Activity activity) {
        View parentView = activity.findViewById(R.id.float_layout);
        if (parentView == null) {
            return;
        }
        View removeView = parentView.findViewById(R.id.app_live_viewer_pop_view);
        if (removeView instanceof LiveViewerPopView) {
            LiveViewerPopView popView = (LiveViewerPopView) removeView;
            popView.onStop();
            ((LinearLayout) parentView).removeView(removeView);//移除一个View
        }
    }

    /**
     * Acts only in IMGroupMessageListActivity with a LinearLayout float_layout. An existing pop
     * view is only resumed. A new one is inserted at popViewIndex (2), and if float_layout has
     * fewer than two children, addView throws and the error is logged.
     */
    @Override
    public void showPopView(Activity activity, VideoLiveInfo live) {
        if (!(activity instanceof IMGroupMessageListActivity)) {
            return;
        }
        View parentView = activity.findViewById(R.id.float_layout);
        if (parentView == null) {
            return;
        }

        if (!(parentView instanceof LinearLayout)) {
            return;
        }

        View popView = parentView.findViewById(R.id.app_live_viewer_pop_view);
        if (popView != null) {
            LiveViewerPopView existingView = (LiveViewerPopView) popView;
            existingView.onResume();
        } else {
            try {
                LiveViewerPopView newView = new LiveViewerPopView(activity);
                newView.setId(R.id.app_live_viewer_pop_view);
                newView.setLiveData(live);
                newView.setLiveController(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) parentView).addView(newView, popViewIndex, params);
                newView.onResume();
            } catch (Throwable t) {
                Log.exception(t);
            }
        }
    }

    /**
     * Pauses the pop view found under topLayout, and only when topLayout is a RelativeLayout.
     */
    @Override
    public void pausePopView(Activity activity) {
        if (!(activity instanceof IMGroupMessageListActivity)) {
            return;
        }

        View parentView = activity.findViewById(R.id.topLayout);
        if (parentView == null) {
            return;
        }

        if (!(parentView instanceof RelativeLayout)) {
            return;
        }

        LiveViewerPopView popView = (LiveViewerPopView) parentView.findViewById(R.id.app_live_viewer_pop_view);
        if (popView == null) {
            return;
        }
        popView.onPause();
    }

    /**
     * Same lookup as pausePopView, calling onStart instead.
     */
    @Override
    public void startPopView(Activity activity) {

        if (!(activity instanceof IMGroupMessageListActivity)) {
            return;
        }

        View parentView = activity.findViewById(R.id.topLayout);
        if (parentView == null) {
            return;
        }

        if (!(parentView instanceof RelativeLayout)) {
            return;
        }

        LiveViewerPopView popView = (LiveViewerPopView) parentView.findViewById(R.id.app_live_viewer_pop_view);
        if (popView == null) {
            return;
        }

        popView.onStart();
    }

    @Override
    public void stopPopView(Activity activity) {
    }

    /**
     * Checks run in order: an active SIP call blocks; creating returns to LiveActivity; watching
     * opens the web page; any float is reopened or, if its type is unknown, destroyed. Only then
     * does the cache decide. With no cached live for the group, or a cached live this account
     * created, enterLive runs; otherwise the web page opens.
     */
    @Override
    public void openLiveFromChat(Activity activity, VideoLiveInfo live) {

        if (AppConfig.sipEnabled && CallManager.getInstance() != null
            && CallManager.getInstance().getCurrentCall() != null) {
            showToast(R.string.app_live_sip_cant_live);
            return;
        }
        // 如果当前正在直播
        if (isCreatorActive()) {
            showLiveActivity();
            return;
        }

        // 如果当前正在观看直播
        if (isViewerActive()) {
            showWebViewPage(activity);
            return;
        }

        FloatWindow win = AppStartup.get(FLOAT_TAG);
        if (win != null) {
            View floatView = win.getView();
            if (floatView instanceof LiveCreatorDragFloatButton) {
                showLiveActivity();
            } else if (floatView instanceof LiveViewerDragFloatButton) {
                switchToViewer(false);
            } else {
                destroyFloatView();
            }
            return;
        }

        // 小组没有缓存的直播或当前用户是主播时进入直播，否则打开网页
        String groupId = live.groupId;
        // LiveCache is looked up by groupId here.
        VideoLiveInfo liveInfo = LiveCache.getInstance().getLive(groupId);
        if (liveInfo == null) {
            enterLive(live);
        } else {
            String ownPhoneNumber = AccountData.getInstance().getBindphonenumber();
            // Only the bound phone number is compared, unlike isLiveOwner, which also accepts the
            // uuid.
            if (ownPhoneNumber.equals(liveInfo.creatorUsername)) {
                enterLive(live);
            } else {
                showWebViewPage(activity);
            }
        }
    }

    /**
     * Needs a liveId and an Activity context, and otherwise does nothing beyond the toast. The
     * InviteSender instance's shareCallback is overwritten on each call, so only the latest st
     * gets onShareDone.
     */
    public void shareToCircle(final VideoLiveInfo live, final LiveShareCallback st) {
        if (live == null || TextUtils.isEmpty(live.liveId)) {
            showToast(R.string.app_live_creating_share_after_moment);
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            InviteSender.getInstance(activity).setCancelable(false);
            InviteSender.getInstance(activity).shareCallback = new ShareCallback() {
                @Override
                public void onShareFinish() {
                    if (st != null) {
                        st.onShareDone();
                    }
                }
                @Override
                public void onShareSuccess() {
                    showTip(R.string.share_success);
                }
            };
            InviteSender.getInstance(activity).initShare(
                activity.findViewById(R.id.topLayout),
                "",
                context.getString(R.string.app_live_share),
                context.getString(
                    R.string.app_live_share_to_circle_content, live.liveName),
                context.getString(R.string.app_live_name_default), "",
                live.getWebUrl(), "" + R.drawable.msg_61_icon,
                activity.getString(R.string.app_live_share_2_circle_icon), false, 18);
            InviteSender.getInstance(activity).show();
        }
    }

    /**
     * Nothing is sent until the user confirms. The live's fields are put into a JSON object,
     * encoded with CryptoUtil and appended to a fixed text prefix; the same text goes to every
     * user in the list. A separate thread then sends a business notice for the live. With
     * showShareTip true, the current Activity is finished and LiveActivity is shown.
     */
    public void shareLiveToUsers(final VideoLiveInfo live, final ArrayList<String> users,
            final boolean showShareTip) {
        new AlertDialog.Builder(context).setMessage(R.string.app_live_share_dialog_msg)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        JSONObject content = new JSONObject();
                        try {
                            content.put("liveName", live.liveName);
                            content.put("liveStartTime", live.startTime);
                            content.put("liveLengthTime", live.lengthTime);
                            content.put("liveCreatorUsername", live.creatorUsername);
                            content.put("liveIntro", StringUtil.nullToEmpty(live.intro));
                        } catch (JSONException e) {
                            // If a put fails, the content keeps only the fields added before the
                            // failure and is still sent.
                            Log.exception(e);
                        }
                        // The text is built from key=value segments separated by "|||", ending
                        // with the live id and the encoded content.
                        String sendText = "m1_extend_msg@@@vendor-app@@@v1.0|||type=61" + "|||subtype=2|||liveId=" + live.liveId
                                + "|||content=" + CryptoUtil.encode(content.toString().getBytes());

                        for (String user : users) {
                            ForwardHelper.getInstance().sendTextMessage(user, sendText);
                        }
                        // Runs off the main thread because it makes a network call; failures are
                        // only logged.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String message = "inner://?bizType=videoLive&bizId=" + live.liveId;
                                    new ApiUrls(MyApplication.getInstance()).sendBizNotice("9", message);
                                } catch (Exception e) {
                                    Log.exception(AppConfig.LOG_TAG, e.getMessage(), e);
                                }
                            }
                        }).start();
                        if (showShareTip) {
                            ((Activity) context).finish();
                            showLiveActivity();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                }).show();
    }

    /**
     * Does nothing without a liveId. The heartbeat runs on a new thread and its result is not used.
     */
    public void sendHeartbeat(final VideoLiveInfo live) {
        if (TextUtils.isEmpty(live.liveId)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new VideoLiveApi(context).sendHeartbeat(live);
            }
        }).start();
    }

    /**
     * Uses the context passed in, not the controller's own.
     */
    public void showLiveInfoDialog(Context context, VideoLiveInfo live) {
        liveInfoDialog = new LiveInfoDialog(context);
        liveInfoDialog.setLiveData(live);
        liveInfoDialog.show();
    }

    /**
     * Item 0 opens details and item 1 opens rename. The title is set only when the live has a
     * name.
     */
    public void showMoreMenu(final VideoLiveInfo live) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(live.liveName)) {
            builder.setTitle(live.liveName);
        }
        builder.setItems(new String[] { context.getResources().getString(R.string.app_live_info_more_data),
                context.getResources().getString(R.string.app_live_info_more_rename) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openDetailActivity(live);
                        } else if (which == 1) {
                            openRenameActivity(live);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Asks the server for lives this account created in the group with state "1". If that list
     * contains the group, the user must confirm before a new live starts; otherwise
     * checkGroupAndOpenLive runs at once. The dialog uses the top activity of the stack as its
     * context.
     */
    public void enterLive(final VideoLiveInfo live) {
        showProgress(R.string.wait, true);
        final String groupId = live.groupId;
        runCreatedLivesTask(groupId, "1", new ListCallback() {
            @Override
            public void onResult(VideoLiveListResult result) {
                hideProgress();
                if (result.loaded && result.containsGroup(groupId)) {
                    new AlertDialog.Builder(MyApplication.getInstance().activityStack.getTopActivity())
                            .setMessage(R.string.app_live_you_had_live_on_other_device)
                            .setPositiveButton(R.string.app_live_start_new_live, (dialog, which) -> {
                                dialog.dismiss();
                                checkGroupAndOpenLive(live);
                            })
                            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                dialog.dismiss();
                            }).show();
                } else {
                    checkGroupAndOpenLive(live);
                }
            }
        });
    }

    /**
     * Refreshes the group's live right from the server first, then reads it from LiveCache; only
     * "1" opens LiveActivity. A failed query shows an error and opens nothing.
     */
    private void checkGroupAndOpenLive(final VideoLiveInfo live) {
        showProgress(R.string.wait, true);
        // 先查询小组的直播权限
        final String groupId = live.groupId;
        runRightQueryTask(groupId, ok -> {
            hideProgress();
            if (ok) {
                if ("1".equals(LiveCache.getInstance().getLiveRight(groupId))) {
                    Intent intent = new Intent(context, LiveActivity.class);
                    intent.putExtra(LiveController.LIVE_DATA_KEY, live);
                    startActivitySafely(intent);
                } else {
                    showToast(R.string.app_live_group_not_allow_live);
                }
            } else {
                showError(context.getString(R.string.app_live_get_right_fail));
            }
        });
    }

    /**
     * An Activity context starts the activity directly. Otherwise the top activity of the stack is
     * used, and only when none exists does the controller's context start it with
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void startActivitySafely(Intent intent) {
        if (context instanceof Activity) {
            context.startActivity(intent);
            return;
        }

        Activity top;
        if (MyApplication.getInstance().activityStack == null) {
            top = null;
        } else {
            top = MyApplication.getInstance().activityStack.getTopActivity();
        }
        if (top != null) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Bound to the username at the first call; a later account change does not rebuild it.
     */
    private UserGroupCache getUserGroupCache() {
        if (userGroupCache == null) {
            userGroupCache = new UserGroupCache(AccountData.getInstance().getUsername());
        }
        return userGroupCache;
    }

    /**
     * Adds or removes the group in the local set that isGroupAllowed reads.
     */
    public void updateUserGroup(String groupId, boolean hasPermission) {
        if (hasPermission) {
            getUserGroupCache().add(groupId);
        } else {
            getUserGroupCache().remove(groupId);
        }
    }

    /**
     * Blocked during a SIP call. The URL comes from a pop view under topLayout; with no pop view
     * there, WebViewActivity opens with no url extra.
     */
    public void showWebViewPage(Activity activity) {
        if (AppConfig.sipEnabled && CallManager.getInstance() != null
            && CallManager.getInstance().getCurrentCall() != null) {
            showToast(R.string.app_live_sip_cant_live);
            return;
        }
        VideoLiveInfo liveInfo = null;
        View view = activity.findViewById(R.id.topLayout);
        if (view != null) {
            View popView = view.findViewById(R.id.app_live_viewer_pop_view);
            if (popView != null) {
                liveInfo = ((LiveViewerPopView) popView).getLiveData();
            }
        }
        Intent intent = new Intent(activity, WebViewActivity.class);
        if (liveInfo != null) {
            intent.putExtra("url", liveInfo.getWebUrl());
        }
        activity.startActivity(intent);
    }

    @Override
    public boolean isGroupAllowed(String groupId) {
        return getUserGroupCache().contains(groupId);
    }

    /**
     * Posts restartPublishing to the UI thread.
     * It is dropped once liveEnded is set. The context must be an Activity; if the cast or post
     * fails, only the original throwable is logged.
     */
    private void postRestart(final Throwable t) {
        // Checked before posting so that nothing is queued once the live has ended.
        // restartPublishing checks again, because liveEnded can be set between the post and the
        // run.
        if (liveEnded.get()) {
            return;
        }

        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        restartPublishing();
                    } catch (Throwable t) {
                        Log.exception(t);
                    }
                }
            });
        } catch (Throwable th) {
            Log.exception(t);
        }
    }

    /**
     * Synchronized so that two error callbacks cannot each stop the stream and post their own
     * reconnect. With liveEnded set or no network it returns without scheduling anything, so only
     * a later error callback can trigger a reconnect. It is reached through runOnUiThread, so it
     * runs on the main thread.
     */
    private synchronized void restartPublishing() {
        if (liveEnded.get()) {
            return;
        }

        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }

        Log.e("Live", "LiveController.restartrtmp.stopPublish");
        // The stream is stopped at once; only the restart is delayed.
        publisher.stopPublish();

        // 5秒重连
        if (restartHandler == null) {
            // A Handler built without arguments binds to the current thread's Looper, which is the
            // main thread here, so the reconnect also runs there.
            restartHandler = new Handler();
        } else {
            // The earlier pending reconnect is removed, so a burst of errors gives one reconnect.
            // Errors at 0 s and 2 s give a single restart at 7 s.
            restartHandler.removeCallbacks(restartRunnable);
        }

        restartRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again when the timer fires, since the live may have ended during the
                    // 5 s wait.
                    if (liveEnded.get()) {
                        return;
                    }
                    Log.e("Live", "LiveController.restartrtmp.startPublish");
                    publisher.startCamera();
                    // startPublishIfAllowed skips the call when a callback has already moved
                    // liveState to connecting, connected or publishing.
                    startPublishIfAllowed(publisher.rtmpUrl);
                } catch (Throwable t) {
                    Log.exception(t);
                }
            }
        };
        restartHandler.postDelayed(restartRunnable, 5000L);
    }

    public void startPublishIfAllowed(String rtmpUrl) {
        // 正在连接或已连接时，不需要再次连接
        if (liveState.get() == STATE_PUBLISHING
            || liveState.get() == STATE_CONNECTED
            || liveState.get() == STATE_CONNECTING) {
            return;
        }
        // Reached for STATE_STOPPED, STATE_DISCONNECTED, STATE_ERROR or any value other than 1 to
        // 3.
        publisher.startPublish(rtmpUrl);
    }

    /**
     * Used by playPath to record stream reads and by reportPlayError to record and report playback
     * errors.
     */
    public StreamStats analytics = new StreamStats();

    /**
     * Maps RTMP events onto liveState through setLiveStateValue. Each exception callback sets
     * STATE_ERROR and then posts a reconnect through postRestart.
     */
    public RtmpClient.RtmpListener rtmpCallback = new RtmpClient.RtmpListener() {
        @Override
        public void onRtmpConnecting(String rtmpUrl) {
            setLiveStateValue(STATE_CONNECTING);
            Log.info("LiveController.onRtmpConnecting:" + rtmpUrl);
        }

        @Override
        public void onRtmpConnected(String rtmpUrl) {
            setLiveStateValue(STATE_CONNECTED);
            Log.info("LiveController.onRtmpConnected:" + rtmpUrl);
        }

        @Override
        public void onRtmpPublishing() {
            setLiveStateValue(STATE_PUBLISHING);
        }

        @Override
        public void onRtmpDisconnected() {
            setLiveStateValue(STATE_DISCONNECTED);
            Log.info("LiveController.onRtmpDisconnected");
        }

        @Override
        public void onRtmpStopped() {
            setLiveStateValue(STATE_STOPPED);
            Log.info("LiveController.onRtmpStopped");
        }

        @Override
        public void onRtmpSocketException(SocketException e) {
            setLiveStateValue(STATE_ERROR);
            postRestart(e);
            Log.error("LiveController.onRtmpSocketException", e);
        }

        @Override
        public void onRtmpIOException(IOException e) {
            setLiveStateValue(STATE_ERROR);
            postRestart(e);
            Log.error("LiveController.onRtmpIOException", e);
        }

        @Override
        public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
            setLiveStateValue(STATE_ERROR);
            postRestart(e);
            Log.error("LiveController.onRtmpIllegalArgumentException", e);
        }

        @Override
        public void onRtmpIllegalStateException(IllegalStateException e) {
            // These two messages come from a connection or stream that already exists; they are
            // only logged, with no state change and no reconnect. getMessage() must not be null
            // for this test.
            if (e.getMessage().indexOf("Already connected to RTMP server") > -1
                || e.getMessage().indexOf("Current stream object has existed") > -1) {
                Log.exception(e);
            } else {
                setLiveStateValue(STATE_ERROR);
                postRestart(e);
                Log.error("LiveController.onRtmpIllegalStateException", e);
            }
        }

        @Override
        public void onThrowable(final Throwable e) {
            setLiveStateValue(STATE_ERROR);
            postRestart(e);
            Log.error("LiveController.onThrowable", e);
        }

        @Override
        public void onSendSpeed(double rate) {
        }

        @Override
        public void onRtmpStreaming() {
        }

        @Override
        public void onVideoFpsChanged(double rate) {
        }

        @Override
        public void onVideoBitrateChanged(double rate) {
        }
    };

    /**
     * Encoder events. Only the exception callbacks act; the others log or do nothing.
     */
    public SrsEncodeHandler.SrsEncodeListener encodeListener = new SrsEncodeHandler.SrsEncodeListener() {
        @Override
        public void onNetworkWeak() {
        }

        @Override
        public void onNetworkResume() {
            Log.info("LiveController.onNetworkResume");
        }

        @Override
        public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
            // The same two messages as in the RTMP listener are only logged; any other message
            // sets STATE_ERROR and posts a reconnect.
            if (e.getMessage().indexOf("Already connected to RTMP server") > -1
                || e.getMessage().indexOf("Current stream object has existed") > -1) {
                Log.exception(e);
            } else {
                setLiveStateValue(STATE_ERROR);
                postRestart(e);
                Log.error("LiveController.onEncodeIllegalArgumentException", e);
            }
        }

        @Override
        public void onEncodeThrowable(final Throwable e) {
            // liveState is not changed here, so the delayed reconnect's startPublishIfAllowed sees
            // whatever state the RTMP callbacks reported last.
            postRestart(e);
            Log.error("LiveController.onEncodeThrowable", e);
        }
    };

    /**
     * Every recording event is only logged.
     */
    public SrsRecordHandler.SrsRecordListener recordListener = new SrsRecordHandler.SrsRecordListener() {
        @Override
        public void onRecordPause() {
            Log.info("LiveController.onRecordPause");
        }

        @Override
        public void onRecordResume() {
            Log.info("LiveController.onRecordResume");
        }

        @Override
        public void onRecordStarted(String msg) {
            Log.info("LiveController.onRecordStarted:" + msg);
        }

        @Override
        public void onRecordFinished(String msg) {
            Log.info("LiveController.onRecordFinished:" + msg);
        }

        @Override
        public void onRecordIOException(IOException e) {
            Log.exception(e);
        }

        @Override
        public void onRecordIllegalArgumentException(IllegalArgumentException e) {
            Log.exception(e);
        }
    };

    /**
     * Returns without a path. It records the path and the error code as a string under the same
     * event name playPath uses, then sends the stats through StatsReporter.
     */
    public void reportPlayError(String playPath, int errorCode) {
        if (analytics == null || TextUtils.isEmpty(playPath)) {
            return;
        }

        JSONObject ext = new JSONObject();
        try {
            ext.put("path", playPath);
            ext.put("msg", String.valueOf(errorCode));
        } catch (Throwable t) {
            Log.exception(t);
        }

        analytics.record("live_videostream_read", ext.toString());
        StatsReporter.report(analytics);
    }

    /**
     * Looks up the group name through the application's contactManager.
     */
    @Override
    public String resolveName(String groupId) {
        return MyApplication.getInstance().contactManager.getGroupName(groupId);
    }

    /**
     * Reports event 0 with the delete result to the listener from the latest showLiveShareDialog.
     */
    @Override
    public void deleteLiveFromCallback(VideoLiveInfo info) {
        // The progress shown here is hidden by LiveStopTaskRequest.onPostExecute.
        showProgress(R.string.wait, true);
        deleteLive(info, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (closeListener != null) {
                    closeListener.onEvent(0, success);
                }
            }
        });
    }

    /**
     * startActivityForResult is called on the context cast to Activity, so the rename result
     * returns to that activity under REQUEST_CODE_CHANGE_NAME.
     */
    public void openRenameActivity(VideoLiveInfo live) {
        // 名称修改
        Intent intent = new Intent(context,
            LiveCreatorChangeNameActivity.class);
        intent.putExtra(LIVE_DATA_KEY, live);
        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_CHANGE_NAME);
    }

    @Override
    public void renameLive(VideoLiveInfo live) {
        openRenameActivity(live);
    }

    /**
     * The single item deletes the live on the server and reports event 0 with the outcome to st.
     */
    public void showDeleteMenu(final VideoLiveInfo live, final EventCallback st) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(new String[] { context.getResources().getString(R.string.delete) },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showProgress(R.string.wait, true);
                            deleteLive(live, new ResultCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (st != null) {
                                        st.onEvent(0, success);
                                    }
                                }
                            });
                        }
                    }
                });
        builder.show();
    }

    /**
     * Runs LiveCloseTask, which calls api.listNoViewers.
     */
    public void runNoViewersTask(final VideoLiveInfo live, final ResultCallback st) {
        new LiveCloseTask(st).execute(live);
    }

    /**
     * Same loading and routing as enterLiveById, except that states "1" and "0" open
     * LiveInfoActivity.
     */
    @Override
    public void openLiveInfoById(String liveId) {
        final VideoLiveInfo live = new VideoLiveInfo();
        live.liveId = liveId;

        showProgress(R.string.wait, true);
        loadLiveInfo(live, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                hideProgress();
                if (success) {
                    if (checkLiveActive(live)) {
                        // 打开直播信息界面
                        Intent intent = new Intent(context, LiveInfoActivity.class);
                        intent.putExtra(LIVE_DATA_KEY, live);
                        context.startActivity(intent);
                    } else if ("2".equals(live.liveState)) {
                        showToast(R.string.app_live_state_deleted);
                    } else {
                        showToast(R.string.app_live_state_invalid);
                    }
                }
            }
        });
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so the controller's context must be an Activity for this
     * start.
     */
    public void openLiveWithGroup(String groupId) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra(LiveController.GROUP_ID_KEY, groupId);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets any context open the list.
     */
    @Override
    public void openLiveList(String groupId) {
        Intent intent = new Intent(context, LiveListActivity.class);
        intent.putExtra(LiveController.GROUP_ID_KEY, groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onLiveConnected() {

    }

    @Override
    public void onLiveDisconnected() {

    }

    /**
     * The state is checked even after a failed load, using whatever liveState the object already
     * held.
     */
    @Override
    public void openDetailIfActive(final VideoLiveInfo live) {
        showProgress(R.string.wait, true);
        loadLiveInfo(live, new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                hideProgress();
                if (checkLiveActive(live)) {
                    openDetailActivity(live);
                }
            }
        });
    }

    /**
     * Loads with no progress, no retry dialog and no error message; only the callback learns of a
     * failure.
     */
    @Override
    public void loadLiveInfo(final VideoLiveInfo live, final ResultCallback callback) {
        loadLiveInfoWithRetry(live, false, callback);
    }

    /**
     * Opens LiveShareGroupActivity with the whole live attached.
     */
    public void openShareGroup(VideoLiveInfo live) {
        Intent intent = new Intent(context, LiveShareGroupActivity.class);
        intent.putExtra(LIVE_DATA_KEY, live);
        context.startActivity(intent);
    }

    @Override
    public void runRightQueryTask(String groupId, ResultCallback rs) {
        new LiveRightQueryTask(rs).execute(groupId);
    }

    @Override
    public void runRightUpdateTask(String groupId, String right, ResultCallback rs) {
        new LiveRightUpdateTask(rs).execute(groupId, right);
    }

    /**
     * Executed with no parameters; the task reads the live and callback from its own fields.
     */
    public void loadChatMessages(VideoLiveInfo live, MessageCallback mc) {
        new LiveMessageLoadTask(live, mc).execute() ;
    }

    /**
     * Stamps this device's id on the viewer record before sending it.
     */
    public void runRecordViewTask(ViewerInfo info, ResultCallback st) {
        info.deviceId = DeviceUtil.getDeviceId(MyApplication.getInstance());
        new LiveUpdateTask(st).execute(info);
    }

    /**
     * Fire and forget; a failure reaches the user only as an error message.
     */
    public void runTipoffTask(TipoffRequest request) {
        new LiveStatusTask().execute(request);
    }

    /**
     * Callback for shareToCircle, invoked when InviteSender reports that sharing finished.
     */
    public interface LiveShareCallback {
        void onShareDone();
    }


}
