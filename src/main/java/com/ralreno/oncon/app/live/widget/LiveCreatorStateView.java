/*
 * Holds the broadcaster's status strip: live state, elapsed time, network quality, viewer and like
 * counts, and stream-server state. Its view fields are public and are written directly by
 * LiveCreatorLiveView rather than through methods here. The controller and liveData passed in are
 * only stored, and the two setServerState overloads fill serverStateText from a string resource id
 * or from ready text.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.VideoLiveInfo;

public class LiveCreatorStateView extends LinearLayout {
    public TextView stateText;
    public TextView timeText;
    public TextView netStateText;
    public TextView viewerCountText;
    public TextView likeCountText;
    public TextView serverStateText;
    public ImageView stateIcon;
    public ImageView netStateIcon;
    public ImageView viewerIcon;
    public ImageView likeIcon;
    public LiveController liveController;
    public VideoLiveInfo liveData;

    public LiveCreatorStateView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreatorStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreatorStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreatorStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Only looks up the inflated child views; no listeners or initial text are set here.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_state_view, this);
        stateText = (TextView) findViewById(R.id.state_txt);
        timeText = (TextView) findViewById(R.id.time);
        netStateText = (TextView) findViewById(R.id.net_state_txt);
        viewerCountText = (TextView) findViewById(R.id.viewer_count);
        likeCountText = (TextView) findViewById(R.id.like_count);
        stateIcon = (ImageView) findViewById(R.id.state_icon);
        netStateIcon = (ImageView) findViewById(R.id.net_state_icon);
        viewerIcon = (ImageView) findViewById(R.id.viewer_icon);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        serverStateText = (TextView) findViewById(R.id.server_state_txt);
    }

    /**
     * Stored only; nothing in this class reads liveController or liveData.
     */
    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;
    }

    /**
     * Takes a string resource id; LiveCreatorLiveView uses the String overload below.
     */
    public void setServerState(int resId) {
        serverStateText.setText(resId);
    }

    public void setServerState(String state) {
        serverStateText.setText(state);
    }
}
