/*
 * Banner saying that a contact is live, built from liveData; tapping it opens the playback
 * activity through the controller. setLiveData composes the text at once, so liveData needs
 * liveName and either account or mobile, while taps made before setLiveController do nothing. The
 * four lifecycle methods are empty hooks.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.StringUtil;
import unnamed.ConfManager;
import unnamed.VideoLiveInfo;

public class LiveViewerPopView extends LinearLayout{
    public TextView messageText;
    public VideoLiveInfo liveData;
    public LiveController controller;
    public LiveViewerPopView(Context context) {
        super(context);
        initView();
    }

    public LiveViewerPopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerPopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveViewerPopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_pop_view,this);
        messageText = (TextView) findViewById(R.id.txt);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a controller has been set.
                if(controller!=null) {
                    controller.openPlaybackActivity((Activity) getContext(),liveData);
                }
            }
        });

    }
    private String getTxt(){
        String statusTxt = getResources().getString(R.string.app_live_state_ing2);
        // The account is preferred; when it is null or empty the normalized mobile number is used,
        // and that key looks up the display name.
        String contact = TextUtils.isEmpty(liveData.account)?
                StringUtil.normalizePhone(liveData.mobile)
                : liveData.account;
        String name = ConfManager.getInstance().getContactHelper().getDisplayName(contact);
        // The format receives the display name first, then the live name, a space and the live
        // status text.
        return getResources().getString(R.string.app_live_view_pop_msg,name,liveData.liveName + " "+ statusTxt);
    }

    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;
        // The text is computed once here; later changes to liveData fields show only after
        // setLiveData is called again.
        messageText.setText(getTxt());
    }

    public void setLiveController(LiveController controller) {
        this.controller = controller;
    }

    public VideoLiveInfo getLiveData() {
        return liveData;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }
}
