/*
 * Wraps one video tile of a conference screen. It inflates a layout of head, name, loading and
 * status overlays around a root frame, and keeps a swappable VideoPlayer at child 0 of that root.
 * setVideoType builds the player for the chosen VideoType and hands it the loading and head views,
 * then setCameraOpen plays a camera id. The state methods toggle overlays and pause the player,
 * while pause, resume, stop and open remove or add this view's listener in
 * NetworkChangeReceiver.listeners. For WebRtc only, that listener stops the player when the
 * network is lost or switches, and replays the last camera id on a switch.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.videoview.PLVideoView;
import com.ralreno.oncon.app.conf.videoview.QNRTVideoView;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppConfig;
import unnamed.ConfMember;
import unnamed.NetUtil;
import unnamed.TxToGifImageView;
import unnamed.VideoPlayer;
import unnamed.VideoType;

public class VideoView extends FrameLayout {

    public static final int MSG_HIDE = 1001;
    public static final int MSG_SHOW = 1002;

    /**
     * Shows or hides memHead and loadingView together: MSG_SHOW makes both visible, MSG_HIDE makes
     * both gone, and any other what value is ignored.
     */
    public class VisibilityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    memHead.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(VISIBLE);
                    break;
                case MSG_HIDE:
                    memHead.setVisibility(GONE);
                    loadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    public FrameLayout videoRoot;

    public MemHeadView memHead;

    public TxToGifImageView picHead;

    public View loadingView;

    public TextView nameView;
    public TextView cameraClosedView;
    public TextView sharingView;

    public ImageView lockView;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this view.
     */
    public VisibilityHandler handler = new VisibilityHandler();

    /**
     * Number of the member shown, empty when none; setMobile and setMobileDefaultHead mirror it
     * into the view tag under R.id.mobile.
     */
    public String mobile = "";

    /**
     * Null until the first setVideoType, and replaced by a new instance whenever setVideoType
     * accepts a type change, which is why every use is null-checked.
     */
    public VideoPlayer player;

    /**
     * Last non-empty id passed to openCamera; the network listener plays it again after a network
     * switch.
     */
    public String cameraId = "";

    public VideoType videoType;

    /**
     * Kept so that a player created later by setVideoType gets the same click listener.
     */
    public View.OnClickListener clickListener;


    /**
     * True only after setMobileDefaultHead; setMobile clears it.
     */
    public boolean headDefault = false;
    /**
     * Read by setIsInCall and setIsMain to pick name colors, so setIsInBigMode should run before
     * them for the colors to match the mode.
     */
    public boolean bigMode = false;
    public boolean inCall = false;
    /**
     * Kept for the same reason as clickListener: it is reapplied to each new player.
     */
    public boolean scaleEnabled = false;

    public double offsetX = 0;
    public double offsetY = 0;

    // child index used when attaching a surface view to the video root
    public int scaleMode = 1;

    /**
     * Last network code the listener accepted; it starts at -1, so the first callback with any
     * connected code differs from it and counts as a change.
     */
    public int netType = -1;

    public VideoView(Context context) {
        super(context);
        bindViews();
    }

    public VideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    public VideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        bindViews();
    }

    /**
     * Called by every constructor; the layout is inflated into this view itself, so each lookup
     * below finds a child of this tile.
     */
    private void bindViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_view, this);
        videoRoot = (FrameLayout) findViewById(R.id.video_root);
        memHead = (MemHeadView) findViewById(R.id.memhead);
        loadingView = findViewById(R.id.loading);
        nameView = (TextView) findViewById(R.id.name);
        cameraClosedView = (TextView) findViewById(R.id.cameraClosed);
        sharingView = (TextView) findViewById(R.id.sharing);
        lockView = (ImageView) findViewById(R.id.lock);
    }

    /**
     * Created once per view and then reused, so the same object can be removed by
     * unregisterNetListener and added again later.
     */
    public NetworkChangeReceiver.OnNetChangeListener netChangeListener = null;
    /**
     * Static, so one monitor is shared by every VideoView: listener creation and player swaps in
     * different tiles run one at a time.
     */
    public static final Object lock = new Object();

    /**
     * Creates the listener on first use under the shared lock, then adds it to
     * NetworkChangeReceiver.listeners on every call.
     */
    private void registerNetListener() {
        if (null == netChangeListener) {
            synchronized (lock) {
                if (null == netChangeListener) {
                    netChangeListener = new NetworkChangeReceiver.OnNetChangeListener() {
                        @Override
                        public void onNetChange(int netCode) {
                            Log.print("net:" + netCode);
                            // Example: netType is -1 and a connected code arrives, so it is
                            // stored, a WebRtc player is stopped, the listener re-added and
                            // cameraId played again. The same code a second time changes nothing,
                            // and TYPE_NONE stops without replay.
                            boolean netChanged = false;
                            boolean needStop = true;
                            // -1 means no network: stop without restarting
                            if (NetUtil.TYPE_NONE != netCode) {
                                if (getNetTypeOf(VideoView.this) != netCode) {
                                    setNetTypeOf(VideoView.this, netCode);
                                    netChanged = true;
                                } else {
                                    needStop = false;
                                }
                            }
                            // For other video types only netType is recorded; their players are
                            // left running.
                            if (needStop) {
                                if (VideoType.WebRtc == getVideoTypeOf(VideoView.this)) {
                                    // stopPlayer also removes this listener from
                                    // NetworkChangeReceiver.listeners, so it is added back to
                                    // hear when to replay.
                                    stopPlayer();
                                    registerNetListener();
                                }
                            }
                            if (netChanged) {
                                if (VideoType.WebRtc == getVideoTypeOf(VideoView.this)) {
                                    // showCamera goes through openCamera, which returns at once
                                    // for an empty cameraId, so a tile that never opened a camera
                                    // only stops.
                                    showCamera(VideoView.this, VideoView.this.cameraId);
                                }
                            }
                        }
                    };
                }
            }
        }
        if (null != netChangeListener) {
            NetworkChangeReceiver.listeners.add(netChangeListener);
        }
    }

    /**
     * Does nothing when the listener was never created.
     */
    private void unregisterNetListener() {
        if (null != netChangeListener) {
            NetworkChangeReceiver.listeners.remove(netChangeListener);
        }
    }

    public boolean isVideoPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Removing the listener here means a paused tile ignores network changes until resumePlayer or
     * setCameraOpen adds it again.
     */
    public void pausePlayer() {
        if (null != player) {
            player.pause();
        }
        unregisterNetListener();
    }

    public void resumePlayer() {
        if (null != player) {
            player.resume();
        }
        registerNetListener();
    }

    /**
     * Only hides the player's surface; playback itself is left to pausePlayer or stopPlayer.
     */
    public void stopRendering() {
        if (null != player) {
            player.hideSurface();
        }
    }

    /**
     * Returns the tile to the head state: status texts and loading hidden, head shown, surface
     * hidden, player paused and network listener removed.
     */
    public void resetToHead() {
        cameraClosedView.setVisibility(GONE);
        sharingView.setVisibility(GONE);
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(GONE);
        }
        if (memHead.getVisibility() == View.GONE) {
            memHead.setVisibility(View.VISIBLE);
        }
        stopRendering();
        pausePlayer();
    }

    /**
     * Performs the same steps as resetToHead.
     */
    public void resetToHeadView() {
        cameraClosedView.setVisibility(GONE);
        sharingView.setVisibility(GONE);
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(GONE);
        }
        if (memHead.getVisibility() == View.GONE) {
            memHead.setVisibility(View.VISIBLE);
        }
        stopRendering();
        pausePlayer();
    }

    /**
     * Empty string while no player exists.
     */
    public String getVideoPlayState() {
        return null == player ? "" : player.getPlayState();
    }

    public VideoType getVideoType() {
        return videoType;
    }

    /**
     * Same steps as resetToHead, except that sharingView is left visible.
     */
    public void showSharingState() {
        cameraClosedView.setVisibility(GONE);
        sharingView.setVisibility(VISIBLE);
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(GONE);
        }
        if (memHead.getVisibility() == View.GONE) {
            memHead.setVisibility(View.VISIBLE);
        }
        stopRendering();
        pausePlayer();
    }

    /**
     * Clears every overlay including the head and, like the other state methods, still hides the
     * surface and pauses the player.
     */
    public void hideHeadAndLoading() {
        cameraClosedView.setVisibility(GONE);
        sharingView.setVisibility(GONE);
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(GONE);
        }
        if (memHead.getVisibility() == View.VISIBLE) {
            memHead.setVisibility(View.GONE);
        }
        stopRendering();
        pausePlayer();
    }

    public void refreshPlayer() {
        if (null != player) {
            player.bringSurfaceToTop();
        }
    }

    /**
     * Unlike pausePlayer this calls player.stop; both remove the network listener.
     */
    public void stopPlayer() {
        if (null != player) {
            player.stop();
        }
        unregisterNetListener();
    }

    /**
     * The surface is shown before openCamera starts playback, and the listener is registered
     * afterwards even when cameraId is empty and nothing plays.
     */
    public void setCameraOpen(String cameraId) {
        cameraClosedView.setVisibility(GONE);
        sharingView.setVisibility(GONE);
        if (null != player) {
            player.showSurface();
        }
        openCamera(cameraId);
        registerNetListener();
    }

    /**
     * Big mode uses 15dip white texts and moves both status texts down; small mode uses 12dip and
     * the panel color, but leaves the margins and the nameView color as they were.
     */
    public void setIsInBigMode(boolean isBigMode) {
        bigMode = isBigMode;
        if (bigMode) {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            nameView.setTextColor(Color.WHITE);
            cameraClosedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            sharingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            cameraClosedView.setTextColor(Color.WHITE);
            sharingView.setTextColor(Color.WHITE);
            // Example: a callStateView 80 px tall and dp20 resolving to 40 px give a top margin of
            // 40 + 40 = 80 px for both status texts.
            final int offset = memHead.callStateView.getLayoutParams().height / 2 + getResources().getDimensionPixelSize(R.dimen.dp20);
            LayoutParams params = (LayoutParams) cameraClosedView.getLayoutParams();
            params.topMargin = offset;
            params = (LayoutParams) sharingView.getLayoutParams();
            params.topMargin = offset;
        } else {
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            cameraClosedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            sharingView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            cameraClosedView.setTextColor(getResources().getColor(R.color.app_conf_mem_pannel_text_color));
            sharingView.setTextColor(getResources().getColor(R.color.app_conf_mem_pannel_text_color));
        }
    }

    /**
     * Picks one of four name colors from inCall and bigMode; leaving a call also resets the tile
     * to the head state and pauses the player, with the same steps as resetToHead.
     */
    public void setIsInCall(boolean callProcessing) {
        inCall = callProcessing;
        if (inCall) {
            if (bigMode) {
                nameView.setTextColor(getResources().getColor(R.color.app_conf_videoview_bigmode_incall_name_text_color));
            } else {
                nameView.setTextColor(getResources().getColor(R.color.app_conf_videoview_smallmode_incall_name_text_color));
            }
            memHead.callStateView.setVisibility(VISIBLE);
        } else {
            if (bigMode) {
                nameView.setTextColor(getResources().getColor(R.color.app_conf_videoview_bigmode_notincall_name_text_color));
            } else {
                nameView.setTextColor(getResources().getColor(R.color.app_conf_videoview_smallmode_notincall_name_text_color));
            }
            memHead.callStateView.setVisibility(GONE);
            cameraClosedView.setVisibility(GONE);
            sharingView.setVisibility(GONE);
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(GONE);
            }
            if (memHead.getVisibility() == View.GONE) {
                memHead.setVisibility(View.VISIBLE);
            }
            stopRendering();
            pausePlayer();
        }
    }

    public void setIsMain(boolean isMain) {
        // The name turns white in big mode or when main; the two status texts follow isMain only.
        nameView.setTextColor(bigMode || isMain ? Color.WHITE : getContext().getResources().getColor(R.color.app_conf_mem_pannel_text_color));
        cameraClosedView.setTextColor(isMain ? Color.WHITE : getContext().getResources().getColor(R.color.app_conf_mem_pannel_text_color));
        sharingView.setTextColor(!isMain ? getContext().getResources().getColor(R.color.app_conf_mem_pannel_text_color) : Color.WHITE);
    }

    public void setLock(boolean lock) {
        // Shown only when AppConfig.showVideoLock is set. This method never hides it.
        if (AppConfig.showVideoLock) {
            lockView.setSelected(lock);
            lockView.setVisibility(VISIBLE);
        }
    }

    /**
     * A null member loads the default head drawable through Glide with the application context and
     * clears name and mobile; otherwise headImage gets the member's number and the display name is
     * shown.
     */
    public void setMobile(ConfMember member) {
        headDefault = false;
        memHead.headImage.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        if (null == member) {
            final RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(MyApplication.getInstance())
                    .load(R.drawable.app_conf_mem_head)
                    .apply(options)
                    .into(memHead.headImage);
            nameView.setText("");
            mobile = "";
        } else {
            memHead.headImage.setMobile(member.mobile);
            nameView.setText(member.getDisplayName());
            mobile = member.mobile;
        }
        // The tag always matches the mobile field, empty string included.
        setTag(R.id.mobile, mobile);
    }

    /**
     * Always loads the default head, even for a non-null member, and marks headDefault; a null
     * member gives an empty name and mobile.
     */
    public void setMobileDefaultHead(ConfMember member) {
        headDefault = true;
        memHead.headImage.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.VISIBLE);
        final RequestOptions options = new RequestOptions().fitCenter();
        Glide.with(MyApplication.getInstance())
                .load(R.drawable.app_conf_mem_head)
                .apply(options)
                .into(memHead.headImage);
        nameView.setText(null == member ? "" : member.getDisplayName());
        mobile = null == member ? "" : member.mobile;
        setTag(R.id.mobile, mobile);
    }

    /**
     * 设置点击事件.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        // Stored after super so that players created later by setVideoType receive it too.
        clickListener = l;
        if (null != player) {
            player.setVideoOnClickListener(clickListener);
        }
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
        if (null != player) {
            player.setScaleEnabled(scaleEnabled);
        }
    }

    public void setVideoType(VideoType type) {
        // Checked before and again inside the shared lock, so two concurrent callers cannot both
        // swap the player. The old player is removed only if it sits at child 0, and the new one
        // is inserted there.
        if (isTypeChangeAllowed(type)) {
            synchronized (lock) {
                if (isTypeChangeAllowed(type)) {
                    videoType = type;
                    // Child 0 of videoRoot is where the player is kept.
                    View playerView = videoRoot.getChildAt(0);
                    if (playerView instanceof VideoPlayer) {
                        videoRoot.removeView(playerView);
                    }
                    if (videoType == VideoType.WebRtc) {
                        player = new QNRTVideoView(getContext());
                        videoRoot.addView((QNRTVideoView) player, 0);
                    } else {
                        player = new PLVideoView(getContext());
                        videoRoot.addView((PLVideoView) player, 0);
                    }
                    // The loading and head views are handed over before setupPlayer, then the
                    // stored scale and click settings are reapplied to the fresh player.
                    player.setLoading(loadingView);
                    player.setHead(memHead);
                    player.setupPlayer();
                    player.setScaleEnabled(scaleEnabled);
                    if (null != clickListener) {
                        player.setVideoOnClickListener(clickListener);
                    }
                }
            }
        }
    }

    /**
     * Allows a change when no player exists; otherwise only when the type differs and the current
     * player is not playing. Example: a playing Rtmp player asked for WebRtc gives false, and once
     * a player exists a request for the current type gives false.
     */
    private boolean isTypeChangeAllowed(VideoType type) {
        if (null == player) {
            return true;
        }
        if (type != videoType) {
            if (!player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    private void openCamera(String cameraId) {
        // An empty id returns before loading is shown and before cameraId is overwritten, so the
        // last good id is kept for replay.
        if (TextUtils.isEmpty(cameraId)) {
            return;
        }
        loadingView.setVisibility(VISIBLE);

        this.cameraId = cameraId;
        if (null != player) {
            player.play(cameraId);
        }
    }

    public void attachSurfaceView(View child, LayoutParams params) {
        // Only SurfaceView children are handled. One already in videoRoot is just raised; one with
        // another parent is removed first, since Android refuses to add a view that still has a
        // parent, then inserted at index scaleMode. Every path puts it in front and on top in
        // z-order.
        if (null != child && child instanceof SurfaceView) {
            final ViewParent parent = child.getParent();
            if (null != parent) {
                if (parent == videoRoot) {
                    child.bringToFront();
                    ((SurfaceView) child).setZOrderOnTop(true);
                    ((SurfaceView) child).setZOrderMediaOverlay(true);
                } else {
                    ((ViewGroup) parent).removeView(child);
                    videoRoot.addView(child, scaleMode, params);
                    child.bringToFront();
                    ((SurfaceView) child).setZOrderOnTop(true);
                    ((SurfaceView) child).setZOrderMediaOverlay(true);
                }
            } else {
                videoRoot.addView(child, scaleMode, params);
                child.bringToFront();
                ((SurfaceView) child).setZOrderOnTop(true);
                ((SurfaceView) child).setZOrderMediaOverlay(true);
            }
        }
    }

    public boolean isChildOfRoot(View child) {
        // True only when the direct parent is videoRoot, not some higher ancestor.
        return null != child && null != child.getParent() && child.getParent() == videoRoot;
    }

    public void detachView(View child) {
        videoRoot.removeView(child);
    }

    public boolean isRtmp() {
        return videoType == VideoType.Rtmp;
    }

    public boolean checkCameraReady(String cameraId) {
        // True when no player exists yet or the player reports that cameraId needs a new URL.
        return null == this.player || this.player.needsNewUrl(cameraId);
    }

    /**
     * Static accessors through which the network listener reads and writes this view's state.
     */
    public static int getNetTypeOf(VideoView videoView) {
        return videoView.netType;
    }

    public static int setNetTypeOf(VideoView videoView, int netType) {
        // Returns the value it stored.
        videoView.netType = netType;
        return netType;
    }

    public static VideoType getVideoTypeOf(VideoView videoView) {
        return videoView.videoType;
    }

    public static void showCamera(VideoView videoView, String cameraId) {
        // Goes through openCamera, so an empty id does nothing and the loading view stays as it
        // was.
        videoView.openCamera(cameraId);
    }

}
