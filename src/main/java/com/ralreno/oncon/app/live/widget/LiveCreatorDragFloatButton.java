/*
 * A floating button that stands for a running live broadcast. It holds a camera preview view and a
 * state label, and reopens the live activity when tapped. It registers under "LISTENER_IM_LIVE_OP"
 * with the application when constructed and unregisters in onDestroy. Matching IM live-operation
 * events post MSG_CLOSE_FLOAT to the handler, which calls closeLiveFloat(true) on the controller.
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

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.application.MyApplication;

import java.util.HashMap;

import net.midezo.yasea.SrsCameraView;

import unnamed.LiveFloatView;
import unnamed.LiveOpListener;
import unnamed.VideoLiveInfo;

public class LiveCreatorDragFloatButton extends LinearLayout implements LiveFloatView, LiveOpListener {
    public VideoLiveInfo liveData;

    public SrsCameraView cameraView;
    public TextView stateView;

    public LiveController liveController;

    public static final int MSG_CLOSE_FLOAT = 1001;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view.
     * liveController must be set before a close message is handled.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_FLOAT:
                    liveController.closeLiveFloat(true);
                    break;
            }
        }

    };
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_dragfloatbtn, this);
        cameraView = findViewById(R.id.camera);
        stateView = findViewById(R.id.state);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                liveController.showLiveActivity();
            }
        });
        // Each construction registers once, and onDestroy is where this file removes the
        // registration.
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP", this);

    }

    public LiveCreatorDragFloatButton(Context context) {
        super(context);
        initView();
    }

    public LiveCreatorDragFloatButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreatorDragFloatButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreatorDragFloatButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    @Override
    public VideoLiveInfo getLiveData() {
        return this.liveData;
    }

    /**
     * Hides the view, stops and releases the stream through the controller, then unregisters.
     * liveController must be non-null here.
     */
    @Override
    public void onDestroy() {
        setVisibility(View.GONE);
        liveController.stopAndRelease();

        MyApplication.getInstance().removeListener("LISTENER_IM_LIVE_OP", this);
    }


    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;
    }

    /**
     * liveData must be set before events arrive, and ops for another liveId are ignored. Type 60
     * with opType 5 or 6, type 59 with subType 2, and a type 67 that handleKickMessage acts on
     * close the float.
     */
    @Override
    public void onLiveOp(HashMap<String, String> data) {
        String messageType = data.get("type");
        String liveId = data.get("liveId");
        // An event with no liveId compares unequal and is ignored.
        if (!liveData.liveId.equals(liveId)) {
            return;
        }

        if ("60".equals(messageType)) {
            if ("6".equals(data.get("opType")) || "5".equals(data.get("opType"))) {
                handler.sendEmptyMessage(MSG_CLOSE_FLOAT);
            }
        } else if ("59".equals(messageType)) {
            if ("2".equals(data.get("subType"))) {
                handler.sendEmptyMessage(MSG_CLOSE_FLOAT);
            }
        } else if ("67".equals(messageType)) {
            // For this type the controller decides from the event data whether it applies; only a
            // true result closes the float.
            if (this.liveController.handleKickMessage(liveData, data)) {
                handler.sendEmptyMessage(MSG_CLOSE_FLOAT);
            }
        }
    }
}
