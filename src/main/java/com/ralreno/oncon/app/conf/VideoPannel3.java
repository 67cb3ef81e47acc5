/*
 * Shows the conference members as a paged grid of video tiles sized so that the rows times the
 * columns fill the screen. initView inflates the layout, works out the tile size from the display
 * metrics and the grid settings, and sets up a PageView with a spacing decoration, a VideoAdapter
 * and a page listener that updates the page label and may load more members. Setting the
 * conference schedules a delayed refresh that pushes members into the adapter only while scrolling
 * is idle. When a holder is attached it chooses a local camera preview, a remote stream, an avatar
 * or a call status, and bound holders are tracked so that lifecycle calls reach their players.
 * "talking" events go through a handler that recolours tile borders.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.pagerecyclerview.PageRecyclerView;
import com.ralreno.oncon.widget.pagerecyclerview.adapter.BasePageAdapter;
import com.ralreno.oncon.widget.pagerecyclerview.view.PageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppConfig;
import unnamed.CallStatusFormatter;
import unnamed.ConfInfo;
import unnamed.ConfManager;
import unnamed.ConfMember;
import unnamed.ConfRecordStore;
import unnamed.DeviceUtil;
import unnamed.PageParam;
import unnamed.VideoType;

/**
 * Paged grid of conference member video views.
 */
public class VideoPannel3 extends VideoPannelBase {
    public static final String LOG_TAG = "VideoPannel3";
    /**
     * Copied from the ConfInfo grid settings in initView; their product is pageSize.
     */
    public int rowCount;
    public int columnCount;
    /**
     * Tile size in pixels. It must be computed before the adapter creates holders, because each
     * VideoHolder constructor and getCameraLp read it, and initView sets it before setAdapter.
     */
    public int itemHeight;
    public int itemWidth;
    public PageView pageView;
    /**
     * Index of the selected page, written by the page listener.
     */
    public int currentPage;
    public TextView pageNumText;
    public int pageSize;
    public ConfInfo currentConf;
    /**
     * Created in initView. The lifecycle methods call it directly, so they expect initView to have
     * run.
     */
    public VideoAdapter adapter;

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPannel3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VideoPannel3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoPannel3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPannel3(Context context) {
        super(context);
    }

    @Override
    public void initView() {

        // Reads the session from ConfManager before any view is built.
        currentConf = ConfManager.getInstance().getSession();
        // TV mode uses its own layout and also skips the system bar subtraction further down.
        if (AppConfig.isTvMode) {
            LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel3_tv, this);

        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel3, this);
        }

        // The same pixel spacing feeds the decoration and the size arithmetic, so the tiles fit
        // the page only while both use this value.
        int spacing = getResources().getDimensionPixelSize(R.dimen.dp1);

        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);

        rowCount = ConfInfo.gridRows;
        columnCount = ConfInfo.gridColumns;

        // Every item gets a left and a top offset of spacing from the decoration, so each column
        // and each row loses one spacing: width 1080, spacing 3 and 3 columns give (1080 - 9) / 3
        // = 357.
        itemWidth = (dm.widthPixels - spacing * columnCount) / columnCount;
        // TV height uses the whole display: 1080 high, 3 rows and spacing 1 give (1080 - 3) / 3 =
        // 359.
        if (AppConfig.isTvMode) {
            itemHeight = (dm.heightPixels - rowCount * spacing) / rowCount;
        } else {
            // On phones the status and navigation bars are taken off first: 1920 - 60 - 120 =
            // 1740, and with 2 rows and spacing 3, (1740 - 6) / 2 = 867 per item.
            int realHeight = dm.heightPixels - DeviceUtil.getStatusBarHeight(getContext())
                    - DeviceUtil.getNavigationBarHeight((Activity) getContext());
            itemHeight = (realHeight - rowCount * spacing) / rowCount;
        }

        // Both layouts must contain these ids, or the following calls fail on null.
        pageNumText = (TextView) findViewById(R.id.pagenum);
        pageView = (PageView) findViewById(R.id.pageView);
        // The decoration supplies the left and top offset per item that the width and height
        // arithmetic already took off.
        pageView.addDecoration(new ItemSpacingDecoration(spacing, rowCount, columnCount));
        // Items per page, e.g. 2 rows by 3 columns gives 6; updatePageNumber divides by it.
        pageSize = rowCount * columnCount;
        pageView.setGrid(rowCount, columnCount);
        adapter = new VideoAdapter(getContext());
        // Stable ids come from getItemId, so a member whose summary or status key changes gets a
        // new id.
        adapter.setHasStableIds(true);
        pageView.setAdapter(adapter);
        // On selection the listener records the page, may request more members and refreshes the
        // label. Scroll state changes are stored so that refreshes can wait for the idle state.
        pageListener = new PageRecyclerView.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                checkLoadMore();
                updatePageNumber();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Read by the refresh runnable and autoPlayVisibleItems, which act only when it
                // equals SCROLL_STATE_IDLE.
                scrollState = state;
            }
        };
        pageView.setOnPageChangeListener(pageListener);
    }

    public PageRecyclerView.OnPageChangeListener pageListener;

    @Override
    public void onStart() {

    }

    @Override
    public void release() {

    }

    /**
     * Built once under viewLock with a second null check, so later calls return the cached params
     * even if the tile size changes.
     */
    public FrameLayout.LayoutParams getCameraLp() {
        if (cameraLp == null) {
            synchronized (viewLock) {
                if (cameraLp == null) {
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The tile size minus dp2 on each axis is passed to measureCamera, and the
                    // returned width and height are used for the preview params.
                    int viewW = itemWidth - getResources().getDimensionPixelSize(R.dimen.dp2);
                    int viewH = itemHeight - getResources().getDimensionPixelSize(R.dimen.dp2);
                    int[] wh = measureCamera(viewW, viewH);
                    Log.d("viewW:" +viewW+ ";viewH:" +viewH+ ";viewW:" +wh[0]+ ";viewh:" +wh[1]);
                    cameraLp = new FrameLayout.LayoutParams(wh[0],wh[1]);
                    // Centres the preview inside the tile.
                    cameraLp.gravity = Gravity.CENTER;
                }
            }
        }
        return cameraLp;
    }

    /**
     * Loads members when the user is near the end: with 10 pages, index 6 gives 7 >= 7 and loads,
     * while index 5 gives 6 >= 7 and does not. With 4 pages or fewer, every page triggers a load.
     */
    private void checkLoadMore() {
        int pageCount = pageView.getPageCount();
        int currentItem = pageView.getCurrentItem();
        if (currentItem + 1 >= pageCount - 3) {
            PageParam pageParam = new PageParam();
            confController.loadMemberList(pageParam, new ConfRecordStore.ActionCallback() {
                @Override
                public void onResult(String data, boolean isSuccess) {
                    // A failed load is ignored, and the grid keeps its current data.
                    if (isSuccess) {
                        refreshItems();
                    }
                }
            });
        }
    }

    /**
     * A settings flag chooses between all members and only the active members; the label is then
     * recomputed.
     */
    private void refreshItems() {
        if (MyApplication.getInstance().settings.isShowAllMembers()) {
            adapter.setData(conf.getMembers());
        } else {
            adapter.setData(conf.getActiveMembers());
        }
        updatePageNumber();
    }

    /**
     * Ceiling division of conf.memberCount by pageSize: 7 members and pageSize 6 give 1 + 1 = 2
     * pages and the label "1/2"; 0 members clears the label.
     */
    private void updatePageNumber() {
        try {
            int pageCount = conf.memberCount / pageSize + (conf.memberCount % pageSize == 0 ? 0 : 1);
            pageNumText.setText(pageCount == 0 ? "" : pageView.getCurrentItem() + 1 + "/" + pageCount);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    public int scrollState = 0;

    /**
     * Runs only while scrolling is idle. For each holder with a member and a non-empty URL whose
     * camera view reports ready, it opens the camera for that URL and logs the holder state.
     */
    private void autoPlayVisibleItems() {

        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            for (int i = currentPage * 3; i < pageSize; i++) {
                VideoAdapter.VideoHolder holder = (VideoAdapter.VideoHolder) pageView.findViewHolder(i);
                if (holder.member == null) {
                    continue;
                }
                StringBuffer sb = new StringBuffer("VideoPannel.autoPlay:");
                sb.append(holder);
                if (holder != null) {
                    String url = holder.getUrl();
                    sb.append(";").append(holder.member == null ? "" : holder.member.mobile).append(";").append(url);
                    // An empty URL marks tiles that show the local camera, an avatar or a call
                    // status, so they are not opened.
                    if (!TextUtils.isEmpty(url)) {
                        sb.append(";").append(holder.videoView.getVideoPlayState());
                        if (holder.videoView.checkCameraReady(url)) {
                            holder.applyCameraOpen(url);
                        }
                    }
                }
                Log.e(LOG_TAG, sb.toString());
            }
        }

    }

    /**
     * Checked both when a refresh is scheduled and when it runs, so a refresh posted before
     * onDestroy does nothing afterwards.
     */
    public AtomicBoolean released = new AtomicBoolean(false);

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is set first so that any pending refresh exits; the players are then stopped
        // and the page view destroyed.
        released.set(true);
        adapter.releaseVideos();
        pageView.destroy();
    }

    @Override
    public void onPause() {
        // Pauses the players of the holders currently in boundHolders; onResume resumes the same
        // set.
        adapter.pauseVideos();
    }

    @Override
    public void onResume() {
        adapter.resumeVideos();
    }

    @Override
    public void onStop() {
        // Stops the player of every bound holder; the holders stay in the set until they are
        // detached.
        adapter.releaseVideos();
    }

    public Runnable refreshRunnable;
    /**
     * Created on the first scheduleRefresh; the no-argument Handler uses the looper of the calling
     * thread.
     */
    public Handler handler;

    /**
     * Works as a debounce: each call cancels the pending refresh and posts a new one 1000 ms
     * later. Three setConf calls within a second therefore give a single refresh.
     */
    public void scheduleRefresh() {
        if (released.get()) return;
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        } else {
            handler = new Handler();
        }

        handler.postDelayed(refreshRunnable = () -> {
            try {
                if (released.get()) return;
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshItems();
                } else {
                    // While a scroll is in progress the refresh is pushed back another second,
                    // again and again, until the state is idle or the panel is released.
                    scheduleRefresh();
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }, 1000);
    }

    @Override
    public void setConf(ConfInfo conf) {
        // The base class takes the conference first, so the refresh reads the new conf.
        super.setConf(conf);
        scheduleRefresh();
    }

    @Override
    public void setConfWhileChangeViewMode(ConfInfo conf) {
        super.setConfWhileChangeViewMode(conf);
        // Leaving video mode stops the bound players and then stops their rendering; returning to
        // video mode schedules a refresh so the tiles bind again.
        if (!conf.isVideoMode()) {
            onStop();
            adapter.stopVideos();
        } else {
            scheduleRefresh();
        }
    }

    @Override
    public void onConfEvent(String source, String event, List<ConfMember> members) {
        super.onConfEvent(source, event, members);
        // Only a "talking" event, in any case, posts a message; the border update then runs on
        // speakHandler's thread.
        if ("talking".equalsIgnoreCase(event))
            speakHandler.sendEmptyMessage(MSG_UPDATE_SPEAKING);
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that constructs the panel.
     */
    public Handler speakHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_SPEAKING) {
                try {
                    // Walks every adapter index; findViewHolder returns null for items that are
                    // not laid out, and those are skipped.
                    int size = adapter.getData().size();
                    for (int i = 0; i < size; i++) {
                        VideoAdapter.VideoHolder holder = (VideoAdapter.VideoHolder) pageView.findViewHolder(i);
                        if (holder == null) {
                            continue;
                        }
                        ConfMember member = holder.member;
                        if (member == null) continue;
                        // The same speaking rule as bindItemView: the member is talking, in the
                        // call and has the mic on.
                        boolean isSpeaking = conf.isTalking(member.mobile) && member.isInCall() && member.isMicOn();
                        holder.mainIndicator.setBackgroundResource(isSpeaking ? R.drawable.app_cnf_video_pannel3_item_border_speak_bg : R.drawable.app_cnf_video_pannel3_item_border_normal_bg);
                    }
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
        }
    };
    public static final int MSG_UPDATE_SPEAKING = 1001;

    /**
     * Gives every item, whatever its position, a left and top offset of spacing and no right or
     * bottom offset, matching the subtraction in initView.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        public int spacing;
        public int rowCount, columnCount;

        public ItemSpacingDecoration(int spacing, int rowCount, int columnCount) {
            this.spacing = spacing;
            this.rowCount = rowCount;
            this.columnCount = columnCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, spacing, 0, 0);
        }
    }

    public class VideoAdapter extends BasePageAdapter<ConfMember, VideoAdapter.VideoHolder> {

        /**
         * Filled by bindItemView for holders that have a member and emptied on detach. Being a
         * set, it stores a holder once however often it is bound.
         */
        public Set<VideoHolder> boundHolders = new HashSet<>();

        public VideoAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.app_conf_video_pannel_item;
        }

        @Override
        public VideoHolder createViewHolder(View v, int viewType) {
            return new VideoHolder(v);
        }

        /**
         * Only records the member; the views are filled when the holder is attached, in
         * bindItemView.
         */
        @Override
        public void bindItem(VideoHolder holder, int position, ConfMember oldItem, int oldSize, ConfMember newItem) {
            holder.setMember(newItem);
        }

        /**
         * Out-of-range positions fall back to the position itself. Otherwise the id is the hash of
         * the member summary plus the status key, so a change to any part of either yields a new
         * id.
         */
        @Override
        public long getItemId(int position) {
            if (position < 0 || position >= getData().size()) return position;
            ConfMember mem = getData().get(position);
            return (mem.getSummary() + buildStatusKey(mem.mobile)).hashCode();
        }

        /**
         * The key has four comma-terminated parts. For anyone other than the bound phone number,
         * the sharing and camera parts are "0", so only the local member's id reacts to them,
         * while the in-call flag and viewModeChanges affect every member.
         */
        private String buildStatusKey(String phone) {
            StringBuffer sb = new StringBuffer();
            boolean isMe = AccountData.getInstance().getBindphonenumber().equals(phone);

            return sb.append(CallStatusFormatter.format(controlPannel.inCall)).append(",")
                    .append(isMe ? CallStatusFormatter.format(controlPannel.sharing) : "0").append(",")
                    .append(isMe ? CallStatusFormatter.format(controlPannel.cameraEnabled) : "0").append(",")
                    .append(viewModeChanges).append(",")
                    .toString();
        }

        /**
         * Each attach rebinds the tile from the current member and conference state.
         */
        @Override
        public void onViewAttachedToWindow(@NonNull VideoHolder holder) {
            super.onViewAttachedToWindow(holder);
            Log.e(LOG_TAG, "onViewAttachedToWindow." + (holder.member == null ? "" : holder.member.mobile));
            holder.bindItemView();

        }

        /**
         * For the local member in a video-mode call with the camera on, the camera surface is
         * lifted out of the tile into the panel's grandparent FrameLayout with the small params,
         * so the preview outlives the tile. Other members' players are stopped. Each branch
         * removes the holder from boundHolders.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull VideoHolder holder) {
            try {
                Log.e(LOG_TAG, "onViewDetachedFromWindow." + (holder.member == null ? "" : holder.member.mobile));
                super.onViewDetachedFromWindow(holder);
                if (holder.member != null) {
                    if (AccountData.getInstance().getBindphonenumber().equals(holder.member.mobile)) {
                        if (holder.member.isInCall() && conf.isVideoMode()) {
                            if (controlPannel.inCall && controlPannel.cameraEnabled) {
                                holder.videoView.bringToFront();
                                try {
                                    // System mode owns srsCameraView and the other mode owns
                                    // srsUvcCameraView; a surface moves only if it is currently
                                    // inside this tile.
                                    if (controlPannel.isSystemMode() && srsCameraView != null) {
                                        if (holder.videoView.isChildOfRoot(srsCameraView)) {
                                            holder.videoView.detachView(srsCameraView);
                                            ((FrameLayout) (getParent().getParent())).addView(srsCameraView, getCameraMinLp());
                                        }
                                    } else if (controlPannel.isAlphalongMode()) {
                                        if (srsUvcCameraView != null) {
                                            if (holder.videoView.isChildOfRoot(srsUvcCameraView)) {
                                                holder.videoView.detachView(srsUvcCameraView);
                                                ((FrameLayout) (getParent().getParent())).addView(srsUvcCameraView, getCameraMinLp());
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    Log.printStackTrace(e);
                                }
                            }
                        }
                    } else {
                        holder.videoView.stopPlayer();
                    }

                    boundHolders.remove(holder);
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }

        /**
         * Holds one tile. Clicks and long clicks pass the member's mobile, or "" when there is no
         * member, to the panel callbacks.
         */
        public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ConfMember member;
            public ImageView muteIcon;
            public VideoView videoView;
            public TextView callStatusText;
            public ImageView callStatusIcon;
            public RelativeLayout itemRoot;
            public LinearLayout callStatusLayout;
            public TextView mainIndicator;

            public VideoHolder(View v) {
                super(v);
                itemRoot = v.findViewById(R.id.item_root);
                // Forces every tile to the computed size so the grid fills the page.
                itemRoot.getLayoutParams().width = itemWidth;
                itemRoot.getLayoutParams().height = itemHeight;
                callStatusLayout = (LinearLayout) v.findViewById(R.id.callStatusL);
                videoView = (VideoView) v.findViewById(R.id.videoV);
                videoView.memHead.headImage.bigMode = true;
                videoView.memHead.headImage.getLayoutParams().width = VideoPannel3.this.getResources().getDimensionPixelSize(R.dimen.dp80);
                videoView.memHead.headImage.getLayoutParams().height = VideoPannel3.this.getResources().getDimensionPixelSize(R.dimen.dp80);
                videoView.memHead.nameView.setVisibility(GONE);
                videoView.setIsInBigMode(true);
                // The starting stream type comes from the conference; bindMemberVideo may later
                // switch it to Rtmp.
                videoView.setVideoType(conf.isRtmp() ? VideoType.Rtmp : VideoType.WebRtc);

                // The mute icon is re-anchored from the parent's bottom to the bottom of the
                // R.id.video view.
                muteIcon = (ImageView) v.findViewById(R.id.mute);
                ((RelativeLayout.LayoutParams) (muteIcon.getLayoutParams())).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) (muteIcon.getLayoutParams())).addRule(RelativeLayout.ALIGN_BOTTOM, R.id.video);

                mainIndicator = (TextView) v.findViewById(R.id.mainIndicator);

                callStatusIcon = (ImageView) v.findViewById(R.id.callStatusIV);
                callStatusIcon.getLayoutParams().width = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
                callStatusIcon.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
                callStatusText = (TextView) v.findViewById(R.id.callStatus);
                callStatusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                // Uses the member held at click time, so the button follows rebinding.
                videoView.lockView.setOnClickListener(view -> {

                    confController.toggleVideoLock(member);

                });
            }

            @Override
            public void onClick(View v) {
                if (viewCallback != null) {
                    viewCallback.onVideoClick(member == null ? "" : member.mobile);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                if (longClickCallback != null) {
                    longClickCallback.onVideoLongClick(member == null ? "" : member.mobile);
                }
                // Returning false leaves the long press unhandled, so the view may still deliver a
                // click when the touch ends.
                return false;
            }

            public void setMember(ConfMember member) {
                this.member = member;
            }

            private void applyCameraOpen(String url) {
                videoView.setCameraOpen(url);
            }

            /**
             * The URL lives as a view tag under R.id.url; "" means no remote stream.
             */
            private String getUrl() {
                return (String) videoView.getTag(R.id.url);
            }

            /**
             * A type mismatch moves the view to Rtmp. The URL then follows isRtmp(): RTMP members
             * get getRtmpUrl and others getWebRtcUrl, and it is opened and tagged.
             */
            private void bindMemberVideo(ConfMember member) {
                if (member.isVideoTypeMismatched(videoView.getVideoType())) {
                    videoView.setVideoType(VideoType.Rtmp);
                }

                String url = videoView.isRtmp() ? member.getRtmpUrl() : member.getWebRtcUrl();

                applyCameraOpen(url);
                setUrl(url);
            }

            /**
             * Chooses the content: no member hides everything; a member not in the call shows the
             * avatar and a call status; a member in the call shows the local preview, a remote
             * stream or the avatar, depending on the mode and the camera state.
             */
            private void bindItemView() {
                try {
                    if (member != null) {
                        videoView.setVisibility(VISIBLE);
                        mainIndicator.setVisibility(VISIBLE);
                        videoView.setLock(conf.isVideoLocked(member));

                        if (member.isInCall()) {
                            videoView.setMobile(member);
                            videoView.setIsInCall(true);
                            callStatusLayout.setVisibility(GONE);
                            muteIcon.setVisibility(member.isMicOn() ? GONE : VISIBLE);
                            if (conf.isVideoMode()) {
                                // The local member never gets a stream URL. Sharing shows the
                                // sharing state, an enabled camera attaches the surface that
                                // matches the mode with getCameraLp, and anything else shows the
                                // avatar.
                                if (member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                                    if (controlPannel.sharing) {
                                        videoView.showSharingState();
                                        setUrl("");
                                    } else if (controlPannel.cameraEnabled) {
                                        if (controlPannel.isSystemMode()) {
                                            videoView.hideHeadAndLoading();
                                            if (srsCameraView != null) {
                                                videoView.attachSurfaceView(srsCameraView, getCameraLp());
                                                srsCameraView.setOnClickListener(this);
                                            }
                                            setUrl("");
                                        } else if (controlPannel.isAlphalongMode()) {
                                            videoView.hideHeadAndLoading();
                                            if (srsUvcCameraView != null) {
                                                videoView.attachSurfaceView(srsUvcCameraView, getCameraLp());
                                                srsUvcCameraView.setOnClickListener(this);
                                            }
                                            setUrl("");
                                        } else {
                                            videoView.resetToHead();
                                            setUrl("");
                                        }
                                    } else {
                                        videoView.resetToHead();
                                        setUrl("");
                                    }
                                } else if ("2".equalsIgnoreCase(conf.confMode) && member.mobile.equals(conf.mainScreen) && member.isCameraOn()) {
                                    bindMemberVideo(member);
                                } else {
                                    if (conf.canShowVideo(member)) {
                                        bindMemberVideo(member);
                                    } else {
                                        videoView.resetToHead();
                                        setUrl("");
                                    }
                                }
                            } else {
                                videoView.resetToHead();
                                setUrl("");
                            }
                        } else {
                            // Not in the call: calling shows the calling icon, waiting shows the
                            // not-in-call icon, and any other state also shows the hang-up text.
                            videoView.setMobileDefaultHead(member);
                            videoView.setIsInCall(false);
                            callStatusLayout.setVisibility(VISIBLE);
                            muteIcon.setVisibility(GONE);
                            if (member.isCalling()) {
                                callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_calling_b);
                                callStatusText.setText(" ");
                            } else if (member.isWaiting()) {
                                callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
                                callStatusText.setText(" ");
                            } else {
                                callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
                                callStatusText.setText(R.string.sipcall_status_hangup);
                            }
                            setUrl("");
                        }
                        // The main-screen member is marked as main and gets white status text.
                        videoView.setIsMain(member.mobile.equals(conf.mainScreen));
                        callStatusText.setTextColor(member.mobile.equals(conf.mainScreen) ? Color.WHITE : getContext().getResources().getColor(R.color.app_conf_mem_pannel_text_color));
                        boolean isSpeaking = conf.isTalking(member.mobile) && member.isInCall() && member.isMicOn();
                        mainIndicator.setBackgroundResource(isSpeaking ? R.drawable.app_cnf_video_pannel3_item_border_speak_bg : R.drawable.app_cnf_video_pannel3_item_border_normal_bg);
                        // Only tiles with a member are tracked, so the lifecycle loops skip empty
                        // tiles.
                        boundHolders.add(this);
                    } else {
                        // The null checks let this branch run even if a view lookup failed.
                        if (videoView != null)
                            videoView.setVisibility(GONE);
                        if (callStatusLayout != null)
                            callStatusLayout.setVisibility(GONE);
                        if (muteIcon != null)
                            muteIcon.setVisibility(GONE);
                        if (mainIndicator != null)
                            mainIndicator.setVisibility(GONE);
                    }
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }

            private void setUrl(String url) {
                videoView.setTag(R.id.url, url);
            }
        }

        /**
         * Each holder's call has its own catch so one failing player does not stop the loop; the
         * outer catch covers errors from the iteration itself. The next three methods follow the
         * same pattern.
         */
        public void stopVideos() {
            try {
                for (VideoHolder holder : boundHolders) {
                    try {
                        holder.videoView.stopRendering();
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }

        }

        /**
         * Pauses each bound player; it is called from onPause.
         */
        public void pauseVideos() {
            try {
                for (VideoHolder holder : boundHolders) {
                    try {
                        holder.videoView.pausePlayer();
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }

        }

        /**
         * Resumes each bound player; it is called from onResume.
         */
        public void resumeVideos() {
            try {
                for (VideoHolder holder : boundHolders) {
                    try {
                        holder.videoView.resumePlayer();
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }

        }

        /**
         * Stops each bound player; onStop and onDestroy both call it.
         */
        public void releaseVideos() {
            try {
                for (VideoHolder holder : boundHolders) {
                    try {
                        holder.videoView.stopPlayer();
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

}
