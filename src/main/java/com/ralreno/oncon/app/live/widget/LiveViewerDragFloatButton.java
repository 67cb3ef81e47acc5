/*
 * Small floating player for a live stream the user is watching, with a state label and a close
 * button. Tapping the body calls LiveController.switchToViewer(false); the close button and close
 * events call it with true. At construction it registers under "LISTENER_IM_LIVE_OP" and handles
 * only events whose liveId matches liveData: some close the float through the handler, others
 * switch the label between paused and live on the UI thread. setLiveData is expected before any
 * event arrives, and onDestroy hides the view, stops the player and unregisters.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import unnamed.LiveFloatView;
import unnamed.VideoLiveInfo;
import unnamed.LiveOpListener;

public class LiveViewerDragFloatButton extends LinearLayout implements unnamed.LiveOpListener, unnamed.LiveFloatView {
    public View closeButton;
    public PLVideoView videoView;
    /**
     * The only message code the handler reacts to.
     */
    public static final int MSG_CLOSE_FLOAT = 1001;
    public unnamed.VideoLiveInfo liveData;
    public TextView stateText;
    public LiveController controller;

    public LiveViewerDragFloatButton(Context context) {
        super(context);
        initView();
    }

    public LiveViewerDragFloatButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerDragFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveViewerDragFloatButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        controller = new LiveController(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_dragfloatbtn, this);
        closeButton = findViewById(R.id.close);
        videoView = (PLVideoView) findViewById(R.id.video);
        stateText = (TextView) findViewById(R.id.state);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveController.switchToViewer(false);
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveController.switchToViewer(true);
            }
        });
        // Registration happens in the constructor; onDestroy holds the matching removeListener
        // call.
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP",this);
    }

    @Override
    public void onLiveOp(HashMap<String, String> map) {
        String type = map.get("type");
        String liveId = map.get("liveId");
        // Events for other streams are ignored; liveData has to be set by now because its liveId
        // is read unconditionally.
        if(!liveData.liveId.equals(liveId)){
            return;
        }
        // Type "60" with opType "5" or "6", and type "59" with subType "2", close the float; "59"
        // with subType "5" or "6" only relabels the state as paused or live, and any other
        // combination is ignored.
        if("60".equals(type)){
            String opType = map.get("opType");
            if("6".equals(opType)||"5".equals(opType)){
                // Closing goes through the handler instead of being done inline, just as the label
                // updates below are moved onto the UI thread.
                handler.sendEmptyMessage(MSG_CLOSE_FLOAT);
            }
        }else if("59".equals(type)){
            String subType = map.get("subType");
            if("2".equals(subType)){
                handler.sendEmptyMessage(MSG_CLOSE_FLOAT);
            }else if("5".equals(subType)){
                // The UI thread is reached through the top activity of the app's activity stack,
                // not through this view's own context.
                MyApplication.getInstance().activityStack.getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateText.setText(getResources().getString(R.string.app_live_state_pause));
                    }
                });
            }else if("6".equals(subType)){
                MyApplication.getInstance().activityStack.getTopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateText.setText(getResources().getString(R.string.app_live_state_ing));
                    }
                });
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the view.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            case MSG_CLOSE_FLOAT:
                LiveController.switchToViewer(true);
                break;
            }
        }
    };

    @Override
    public unnamed.VideoLiveInfo getLiveData() {
        return liveData;
    }

    @Override
    public void onDestroy(){
        // Hidden first, then playback of the embedded video stops and the op listener is removed;
        // after this no events reach the view.
        setVisibility(View.GONE);
        LiveController.stopPlayer(videoView);
        MyApplication.getInstance().removeListener("LISTENER_IM_LIVE_OP",this);
    }

    public void setLiveData(unnamed.VideoLiveInfo liveData) {
        this.liveData = liveData;
        // liveState "3" shows the paused label; every other value shows the live label. liveData
        // must not be null.
        if(liveData.liveState.equals("3")){
            stateText.setText(getResources().getString(R.string.app_live_state_pause));
        }else{
            stateText.setText(getResources().getString(R.string.app_live_state_ing));
        }
    }
}
