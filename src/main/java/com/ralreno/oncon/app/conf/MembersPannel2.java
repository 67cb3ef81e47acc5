/*
 * Shows conference members as a horizontal strip of video tiles and decides, for each tile,
 * whether it shows a head image, a status icon, the local camera preview or a remote stream.
 * refreshMembers copies the conference's members into the panel's own list. MembersAdapter stores
 * a member on bind, fills the tile's views when the holder is attached, and keeps attached holders
 * in boundHolders so lifecycle calls (pause, resume, stop, hide) reach every live player. Scroll
 * callbacks keep the visible range current, and when scrolling stops, visible tiles that carry a
 * stream url are reopened. A "talking" state change posts MSG_TALKING, whose handler redraws only
 * the speaker indicators.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.midezo.yasea.SrsCameraView;

import unnamed.CallStatusFormatter;
import unnamed.ConfInfo;
import unnamed.ConfMember;
import unnamed.ItemClickListener;
import unnamed.OnItemLongClickListener;
import unnamed.VideoType;

/**
 * 水平列表模式的成员项面板
 */
public class MembersPannel2 extends MembersPannelBase {

    /**
     * Posted by onMemberStateChanged for the "talking" key; handler then updates speaker
     * indicators without rebinding any video.
     */
    public static final int MSG_TALKING = 1001;

    public MembersAdapter adapter;
    /**
     * Panel-owned list that adapter positions index into; refreshMembers clears and refills it in
     * place, so the adapter keeps the same list reference.
     */
    public List<ConfMember> members;
    /**
     * Last state from onScrollStateChanged; startAutoPlay does nothing unless this is idle.
     */
    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Set by updateVisibleRange; visibleCount is 0 when nothing is laid out, else lastVisible -
     * firstVisible + 1, e.g. positions 3..6 give 4.
     */
    public int firstVisible, lastVisible, visibleCount;
    /**
     * Created in setSrsCameraView: videoLayoutParams centres the camera preview inside a tile,
     * cameraLayoutParams parks it at 1x1 pixel in the panel's parent when its tile detaches.
     */
    public FrameLayout.LayoutParams videoLayoutParams;
    public LinearLayout.LayoutParams cameraLayoutParams;

    public MembersPannel2(Context context) {
        super(context);
    }

    public MembersPannel2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MembersPannel2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs from the base constructors, before this class's field initializers; members and adapter
     * keep the values set here only because their fields have no initializer.
     */
    @Override
    public void init() {
        super.init();
        // Gap between tiles, applied by SpacingDecoration to every item after the first.
        int padding = getResources().getDimensionPixelSize(R.dimen.dp3);
        addItemDecoration(new SpacingDecoration(padding));

        members = new ArrayList<>();
        adapter = new MembersAdapter();
        // Ids come from getItemId, which mixes the member summary with call, camera and counter
        // flags, so a change to any of these gives the tile a new id.
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        CallStatusFormatter.init(this);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                Log.debug("MembersPannel2.onScrollStateChanged=" + scrollState + "=" + firstVisible + "=" + lastVisible + "=" + visibleCount);
                // Called on every state change, but startAutoPlay only acts once the new state is
                // idle.
                startAutoPlay();
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the range current during each scroll step so it is already correct when
                // the idle state arrives.
                updateVisibleRange();
                Log.debug("MembersPannel2.onScrolled=" + scrollState + "=" + firstVisible + "=" + lastVisible + "=" + visibleCount);
            }
        });
    }

    /**
     * Walks visibleCount positions from firstVisible; a position with no laid-out holder is only
     * logged. A holder is reopened only when its url tag is non-empty (bind sets it just for
     * remote-stream tiles) and videoView.checkCameraReady(url) returns true.
     */
    private void startAutoPlay() {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            for (int i = 0; i < visibleCount; i++) {
                MembersAdapter.MemberViewHolder viewHolder = (MembersAdapter.MemberViewHolder) findViewHolderForAdapterPosition(firstVisible + i);
                // Builds one log line per position with the holder, its member's mobile and its
                // url.
                StringBuffer sb = new StringBuffer("MembersPannel2.autoPlay:").append(viewHolder);
                if (viewHolder != null) {
                    String url = viewHolder.getUrl();
                    sb.append(";").append(viewHolder.member == null ? "" : viewHolder.member.mobile);
                    sb.append(";").append(url);
                    if (!TextUtils.isEmpty(url)) {
                        sb.append(";").append(viewHolder.videoView.getVideoPlayState());
                        if (viewHolder.videoView.checkCameraReady(url)) {
                            viewHolder.openCamera(url);
                        }
                    }
                }
                Log.debug(sb.toString());
            }
        }
    }

    /**
     * Both finders return NO_POSITION (-1) when no child is visible, which forces visibleCount to
     * 0.
     */
    private void updateVisibleRange() {
        firstVisible = layoutManager.findFirstVisibleItemPosition();
        lastVisible = layoutManager.findLastVisibleItemPosition();
        visibleCount = firstVisible == RecyclerView.NO_POSITION ? 0 : lastVisible - firstVisible + 1;
    }

    @Override
    public void onDetach() {
        // Stops every player still listed in boundHolders, i.e. attached tiles.
        adapter.stopAll();
    }

    @Override
    public void onPause() {
        Log.debug("------------------MembersPannel2.onPause");
        // Only attached tiles are paused, since holders leave boundHolders on detach.
        adapter.pauseAll();
    }

    @Override
    public void onResume() {
        Log.debug("------------------MembersPannel2.onResume");
        adapter.resumeAll();
    }

    @Override
    public void onStop() {
        Log.debug("------------------MembersPannel2.onStop");
        adapter.stopAll();
    }

    @Override
    public void refreshMembers() {
        members.clear();
        members.addAll(conf.getMembers());
        adapter.notifyDataSetChanged();
        updateVisibleRange();
    }

    @Override
    public void show() {
        super.show();
        // Forces tiles to redraw after becoming visible, since hide stopped their rendering.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setConf(ConfInfo conf) {
        // Sets conf before refreshMembers reads conf.getMembers(); reversing these would read the
        // previous conference.
        super.setConf(conf);
        refreshMembers();
    }

    @Override
    public void setConfWhileChangeViewMode(ConfInfo conf) {
        // The base increments viewModeChangeCount here, which changes every item id in getItemId.
        super.setConfWhileChangeViewMode(conf);
        if (conf.isVideoMode())
            refreshMembers();
        else {
            // Leaving video mode stops each attached player and then its rendering; holders stay
            // in boundHolders.
            adapter.stopAll();
            adapter.releaseAll();
        }
    }

    @Override
    public void setSrsCameraView(SrsCameraView srsCameraView) {
        super.setSrsCameraView(srsCameraView);

        videoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoLayoutParams.gravity = Gravity.CENTER;
        cameraLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Width and height are overwritten after construction, so the MATCH_PARENT values passed
        // above never take effect and the parked preview is 1x1 pixel.
        cameraLayoutParams.width = 1;
        cameraLayoutParams.height = 1;
    }

    @Override
    public void hide() {
        super.hide();
        // Pauses before stopping rendering for every attached tile.
        adapter.pauseAll();
        adapter.releaseAll();
    }

    /**
     * Bridges the members list to tiles; bind runs on attach rather than in onBindViewHolder, and
     * boundHolders tracks attached holders for the *All methods.
     */
    public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberViewHolder> {
        /**
         * Filled in bind and emptied per holder in onViewDetachedFromWindow; a set, so rebinding
         * the same holder adds no duplicate.
         */
        public Set<MemberViewHolder> boundHolders = new HashSet<>();

        @NonNull
        @Override
        public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View itemView = layoutInflater.inflate(R.layout.app_conf_members_pannel2_item, parent, false);
            return new MemberViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
            // Only stores the member; views are filled later in bind when the holder attaches.
            holder.setMember(members.get(position));
        }

        @Override
        public void onViewAttachedToWindow(@NonNull MemberViewHolder holder) {
            // Any failure, including a holder without a member, is logged and the attach continues
            // without bind.
            try {
                Log.debug("MembersPannel2.onViewAttachedToWindow." + holder.member.mobile + holder.toString());
                super.onViewAttachedToWindow(holder);
                holder.bind();
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull MemberViewHolder holder) {
            try {
                Log.debug("MembersPannel2.onViewDetachedFromWindow." + holder.member.mobile + holder.toString());
                super.onViewDetachedFromWindow(holder);

                // The local user's tile keeps its camera rather than stopping a player; every
                // other tile stops its player on detach.
                if (AccountData.getInstance().getBindphonenumber().equals(holder.member.mobile)) {
                    // The preview is moved out only when it can be showing: member in call, video
                    // mode, local call active and camera on.
                    if (holder.member.isInCall() && conf.isVideoMode() && controlPannel.inCall && controlPannel.cameraEnabled) {
                        holder.videoView.bringToFront();
                        try {
                            if (holder.videoView.isChildOfRoot(srsCameraView)) {
                                holder.videoView.detachView(srsCameraView);
                                // Requires the panel's parent to be a LinearLayout; otherwise the
                                // cast throws and the inner catch logs it, leaving the preview in
                                // the tile.
                                LinearLayout layout = (LinearLayout) getParent();
                                // Keeps the shared camera view in the hierarchy at 1x1 pixel so
                                // the preview survives while its tile is off screen.
                                layout.addView(srsCameraView, cameraLayoutParams);
                            }
                        } catch (Throwable e) {
                            Log.error(e);
                        }
                    }
                } else {
                    holder.videoView.stopPlayer();
                }

                // Removed in both branches so lifecycle calls stop reaching the detached tile.
                boundHolders.remove(holder);
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        @Override
        public void onViewRecycled(@NonNull MemberViewHolder holder) {
            try {
                super.onViewRecycled(holder);
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        /**
         * Hash of the summary plus buildItemKey, e.g. summary "S" and key "1,0,0,2,1," hash the
         * string "S1,0,0,2,1,"; turning the local camera on changes the string and therefore the
         * id.
         */
        @Override
        public long getItemId(int position) {
            ConfMember memberInfo = members.get(position);
            String targetKey = memberInfo.getSummary() + buildItemKey(memberInfo.mobile);
            return targetKey.hashCode();
        }

        /**
         * inCall applies to every member, while sharing and cameraEnabled count only for the local
         * user and are "0" for others; controlPannel must already be set. The two counters make
         * every id change after a view-mode or configuration change.
         */
        private String buildItemKey(String userAccount) {
            boolean self = AccountData.getInstance().getBindphonenumber().equals(userAccount);
            return new StringBuffer()
                    .append(CallStatusFormatter.toFlag(controlPannel.inCall)).append(",")
                    .append(self ? CallStatusFormatter.toFlag(controlPannel.sharing) : "0").append(",")
                    .append(self ? CallStatusFormatter.toFlag(controlPannel.cameraEnabled) : "0").append(",")
                    .append(viewModeChangeCount).append(",")
                    .append(configChangeCount).append(",")
                    .toString();
        }

        /**
         * Each holder has its own try so one failing player does not stop the loop; the outer try
         * covers errors from iterating the set. resumeAll, pauseAll and releaseAll follow the same
         * pattern.
         */
        public void stopAll() {
            try {
                for (MemberViewHolder holder : boundHolders) {
                    try {
                        holder.videoView.stopPlayer();
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        public void resumeAll() {
            try {
                for (MemberViewHolder holder : boundHolders) {
                    try {
                        holder.videoView.resumePlayer();
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        public void pauseAll() {
            try {
                for (MemberViewHolder holder : boundHolders) {
                    try {
                        holder.videoView.pausePlayer();
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        public void releaseAll() {
            try {
                for (MemberViewHolder holder : boundHolders) {
                    try {
                        // Stops rendering instead of the player, the step hide and the non-video
                        // mode switch take after pausing or stopping.
                        holder.videoView.stopRendering();
                    } catch (Throwable e) {
                        Log.error(e);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ConfMember member;

            public LinearLayout callStatusLayout;
            public VideoView videoView;
            public ImageView muteIcon;
            public TextView mainIndicator;
            public ImageView callStatusIcon;
            public TextView callStatusText;

            public MemberViewHolder(@NonNull View itemView) {
                super(itemView);
                callStatusLayout = itemView.findViewById(R.id.callStatusL);
                videoView = itemView.findViewById(R.id.videoV);
                // The video type is fixed when the holder is created, so conf must be set before
                // the first tile is inflated, and later rtmp changes do not reach existing
                // holders.
                videoView.setVideoType(conf.isRtmp() ? VideoType.Rtmp : VideoType.WebRtc);
                videoView.videoRoot.setBackgroundColor(getResources().getColor(R.color.app_conf_bg));
                muteIcon = itemView.findViewById(R.id.mute);
                mainIndicator = itemView.findViewById(R.id.mainIndicator);
                callStatusIcon = itemView.findViewById(R.id.callStatusIV);
                callStatusText = itemView.findViewById(R.id.callStatus);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION (-1) while an adapter update is pending, in which case the click is
                // ignored.
                int position = getAdapterPosition();
                if (position >= 0) {
                    ItemClickListener listener = itemClickListener;
                    if (listener != null)
                        listener.onItemClick(v, position);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                int position = getAdapterPosition();
                if (position >= 0) {
                    OnItemLongClickListener listener = itemLongClickListener;
                    if (listener != null)
                        listener.onItemLongClick(v, position);
                }
                // Returning false leaves the long press unconsumed, so the view's click handling
                // can still follow.
                return false;
            }

            /**
             * For an in-call member: landscape or non-video mode shows the head; the member equal
             * to conf.currentMobile shows the head view; the local user shows the sharing state,
             * the camera preview or the head; in conf mode "2" the sharer with a non-empty url
             * plays the stream; otherwise conf.canShowVideo decides. Only the stream branches
             * store the url tag read by startAutoPlay.
             */
            private void bind() {
                if (member.isInCall()) {
                    videoView.setMobile(member);
                    videoView.setIsInCall(true);
                    callStatusLayout.setVisibility(View.GONE);
                    muteIcon.setVisibility(member.isMicOn() ? View.GONE : View.VISIBLE);
                    // When the local user is not in the call, every in-call member shows only the
                    // head view.
                    if (controlPannel.inCall) {
                        String url = member.getVideoUrl();
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE || !conf.isVideoMode()) {
                            videoView.resetToHead();
                            setUrlTag("");
                        } else {
                            if (member.mobile.equals(conf.currentMobile)) {
                                videoView.resetToHeadView();
                                setUrlTag("");
                            } else if (member.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                                if (controlPannel.sharing) {
                                    videoView.showSharingState();
                                    setUrlTag("");
                                } else if (controlPannel.cameraEnabled) {
                                    videoView.hideHeadAndLoading();

                                    // srsCameraView is one shared view; attaching it here moves it
                                    // into this tile, and detach moves it out again. Its click
                                    // listener makes taps on the preview act as tile clicks.
                                    if (srsCameraView != null) {
                                        srsCameraView.setOnClickListener(this);
                                        videoView.attachSurfaceView(srsCameraView, videoLayoutParams);
                                    }
                                    setUrlTag("");
                                } else {
                                    videoView.resetToHead();
                                    setUrlTag("");
                                }
                            } else if ("2".equalsIgnoreCase(conf.confMode) && member.mobile.equals(conf.shareMobile) && !TextUtils.isEmpty(url)) {
                                // The stream opens only while visibleCount does not exceed the
                                // member count; the url tag is stored either way, so startAutoPlay
                                // can open it later.
                                if (visibleCount <= members.size()) {
                                    openCamera(url);
                                }
                                setUrlTag(url);
                            } else if (conf.canShowVideo(member)) {
                                if (visibleCount <= members.size()) {
                                    openCamera(url);
                                }
                                setUrlTag(url);
                            } else {
                                videoView.resetToHead();
                                setUrlTag("");
                            }
                        }
                    } else {
                        videoView.resetToHeadView();
                        setUrlTag("");
                    }
                } else {
                    // Not in call: status icon plus text, hangup text only when the member is
                    // neither calling nor waiting.
                    videoView.setMobileDefaultHead(member);
                    videoView.setIsInCall(false);
                    callStatusLayout.setVisibility(View.VISIBLE);
                    muteIcon.setVisibility(View.GONE);
                    if (member.isCalling()) {
                        callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_calling);
                        callStatusText.setVisibility(View.GONE);
                    } else {
                        if (member.isWaiting()) {
                            callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
                            callStatusText.setText(" ");
                            callStatusText.setVisibility(View.GONE);
                        } else {
                            callStatusIcon.setImageResource(R.drawable.app_conf_mem_status_not_in_call);
                            callStatusText.setText(R.string.sipcall_status_hangup);
                            callStatusText.setVisibility(View.VISIBLE);
                        }
                    }
                    setUrlTag("");
                }

                // Talking needs conf's talking flag, an in-call state and an open mic; the handler
                // uses the same rule.
                boolean isTalking = conf.isTalking(member.mobile) && member.isInCall() && member.isMicOn();
                boolean isMainSpeaker = conf.isMainScreen(member.mobile);
                // The indicator shows for the main speaker or a talker, and the talking background
                // wins when both hold.
                mainIndicator.setVisibility(isMainSpeaker | isTalking ? View.VISIBLE : View.GONE);
                mainIndicator.setBackgroundResource(isTalking ? R.drawable.app_cnf_video_pannel3_item_border_speak_bg : R.drawable.app_cnf_video_pannel2_item_mainindicator_bg);

                // Registers the tile for the lifecycle *All methods until it detaches.
                boundHolders.add(this);
            }

            private void openCamera(String url) {
                videoView.setCameraOpen(url);
                videoView.bringToFront();
                videoView.refreshPlayer();
            }

            private String getUrl() {
                // Null before the first bind, which TextUtils.isEmpty in startAutoPlay treats as
                // empty.
                return (String) videoView.getTag(R.id.url);
            }

            private void setUrlTag(String url) {
                videoView.setTag(R.id.url, url);
            }

            public void setMember(ConfMember member) {
                this.member = member;
            }
        }
    }

    /**
     * Adds a left gap to every item except adapter position 0, e.g. spacing 9 gives item 0 no
     * offset and item 1 a 9px left inset.
     */
    public class SpacingDecoration extends ItemDecoration {
        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.left = spacing;
        }
    }

    @Override
    public void onMemberStateChanged(String memberNumber, String key, List<ConfMember> members) {
        super.onMemberStateChanged(memberNumber, key, members);

        // Only the "talking" key, in any case, triggers a redraw; other keys are left to the base.
        if ("talking".equalsIgnoreCase(key)) {
            handler.sendEmptyMessage(MSG_TALKING);
        }
    }

    /**
     * Created without a looper, so it runs messages on the thread that constructed the panel. For
     * MSG_TALKING it checks every adapter position, skips those without a laid-out holder or
     * member, and redraws only the indicator.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_TALKING) {
                try {
                    int count = adapter.getItemCount();
                    for (int i = 0; i < count; i++) {
                        MembersAdapter.MemberViewHolder viewHolder = (MembersAdapter.MemberViewHolder) findViewHolderForAdapterPosition(i);
                        if (viewHolder != null) {
                            ConfMember member = viewHolder.member;
                            if(member!=null) {
                                boolean isTalking = conf.isTalking(member.mobile) && member.isInCall() && member.isMicOn();
                                boolean isMainSpeaker = conf.isMainScreen(member.mobile);
                                viewHolder.mainIndicator.setVisibility(isMainSpeaker | isTalking ? View.VISIBLE : View.GONE);
                                viewHolder.mainIndicator.setBackgroundResource(isTalking ? R.drawable.app_cnf_video_pannel3_item_border_speak_bg : R.drawable.app_cnf_video_pannel2_item_mainindicator_bg);
                            }
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }
    };
}
