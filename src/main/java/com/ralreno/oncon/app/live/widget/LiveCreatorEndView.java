/*
 * The summary screen shown to the host after a live broadcast ends. setLiveData fills in the name,
 * start time and like, viewer and message counts. It then picks what the save memo and share
 * button show from the save flag, the duration and the group. isEnded is read only inside
 * setLiveData, so it must be set first. The back and return buttons finish the Activity; share and
 * detail go through LiveController.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.ConfManager;
import unnamed.VideoLiveInfo;

public class LiveCreatorEndView extends LinearLayout {

    public TextView nameView;
    public TextView timeView;
    public TextView memoView;
    public TextView commendNumView;
    public TextView viewerNumView;
    public TextView msgNumView;
    public ImageView packView;
    public TextView returnGroupView;
    public TextView memoView2;
    public TextView shareToGroupView;
    public TextView viewDetailView;
    public View memoView3;

    /**
     * When false, memoView keeps the text from the layout.
     */
    public boolean isEnded = false;

    public LiveController liveController;
    public VideoLiveInfo liveData;

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;

        nameView.setText(liveData.liveName);
        timeView.setText(liveData.getStartTimeText());
        commendNumView.setText(liveData.likeCount);
        viewerNumView.setText(liveData.viewerCount);
        msgNumView.setText(liveData.msgNum);

        if (isEnded) {
            memoView.setText(R.string.app_live_ended2);
        }
        // Save "0" hides both the memo and the share button. Any other value shows the memo and
        // goes on to the duration check.
        if ("0".equals(liveData.save)) {
            memoView2.setVisibility(View.GONE);
            shareToGroupView.setVisibility(View.GONE);
        } else {
            memoView2.setVisibility(View.VISIBLE);
            // 60 * 1000 ms is one minute. A 45 s broadcast gets the too-short memo and no share
            // button. A 90 s broadcast goes on to the group lookup.
            if (liveData.getDurationMillis() < 60 * 1000) {
                memoView2.setText(R.string.app_live_end_memo2_too_short);
                shareToGroupView.setVisibility(View.GONE);
            } else {
                // This lookup has no try block, so anything getGroupInfo throws propagates out of
                // setLiveData. If no group is found, the memo and share button are both hidden.
                SIXmppGroupInfo groupInfo = ConfManager.getInstance().getGroupInfo(liveData.groupId);
                if (groupInfo == null) {
                    memoView2.setVisibility(View.GONE);
                    shareToGroupView.setVisibility(View.GONE);
                } else {
                    memoView2.setText(getResources().getString(R.string.app_live_end_memo2_save, groupInfo.name));
                }
            }
        }

        // memoVisible is sampled once here. A later change does not update memoView3 until
        // setLiveData runs again.
        memoView3.setVisibility(liveData.memoVisible.get() ? View.VISIBLE : View.GONE);
    }

    public LiveCreatorEndView(Context context) {
        super(context);
        initView();
    }

    public LiveCreatorEndView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreatorEndView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreatorEndView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_end_view, this);

        nameView = findViewById(R.id.name);
        packView = findViewById(R.id.pack);
        timeView = findViewById(R.id.time);
        commendNumView = findViewById(R.id.commend_num);
        viewerNumView = findViewById(R.id.viewer_num);
        msgNumView = findViewById(R.id.msg_num);
        returnGroupView = findViewById(R.id.return_group);
        shareToGroupView = findViewById(R.id.share_to_group);
        viewDetailView = findViewById(R.id.view_detail);
        memoView = findViewById(R.id.memo);
        memoView2 = findViewById(R.id.memo2);
        memoView3 = findViewById(R.id.memo3);

        packView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        returnGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        // Shares the liveData passed to setLiveData; before that call the field is null.
        shareToGroupView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.shareLiveToChat(liveData);
            }
        });
        // Opens the detail screen first, then finishes this Activity so the user does not come
        // back to the end screen.
        viewDetailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.openDetailActivity(liveData);

                ((Activity) getContext()).finish();
            }
        });
    }


}
