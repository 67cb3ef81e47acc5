/*
 * Builds the broadcaster's operations bar: a definition selector plus comment, camera, share and
 * circle buttons. Camera, definition and circle actions go to the LiveController set through
 * setLiveController, while the comment and share clicks are attached by LiveCreatorLiveView.
 * setLiveController refreshes the camera label, and setLiveData shows the stored definition and
 * reveals share and circle only for a live with a non-empty liveId.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.VideoLiveInfo;

// 主播操作视图
public class LiveCreatorOPView extends LinearLayout {
    public LiveOPBtn commentButton;
    public LiveOPBtn cameraButton;
    public LiveOPBtn shareButton;
    public LiveOPBtn circleButton;
    public LiveVideoDefinitionView definitionView;
    public LiveController liveController;
    public VideoLiveInfo liveData;

    public LiveCreatorOPView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreatorOPView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreatorOPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreatorOPView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_op_view, this);
        definitionView = (LiveVideoDefinitionView) findViewById(R.id.video_definition);
        // Gives the selector this bar's background and a 16 dip label.
        definitionView.setBackgroundResource(R.drawable.app_live_video_definition_view_bg_2);
        definitionView.definitionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        commentButton = (LiveOPBtn) findViewById(R.id.switch_comment);
        cameraButton = (LiveOPBtn) findViewById(R.id.switch_camera);
        shareButton = (LiveOPBtn) findViewById(R.id.share);
        circleButton = (LiveOPBtn) findViewById(R.id.circle);

        cameraButton.setOnClickListener(view -> {
            liveController.switchCamera();
            updateCameraText();
        });
        // The chosen definition is stored on liveData first; publishing restarts with it only when
        // a controller is attached.
        definitionView.definitionListener = definition -> {
            liveData.definition = definition;
            if (liveController != null) {
                liveController.restartPublishWithUrl(definition);
            }
        };
        circleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                liveController.openShareGroup(liveData);
            }
        });
    }

    /**
     * The label names the camera the next tap switches to: with the front camera active it reads
     * "switch to back".
     */
    private void updateCameraText() {
        boolean isFront = liveController.isFrontCamera();
        cameraButton.setText(isFront ? R.string.app_live_op_txt_switch_camera_to_back : R.string.app_live_op_txt_switch_camera_to_front);
    }

    /**
     * Updates the camera label at once, so it matches the controller's current camera before any
     * tap.
     */
    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
        updateCameraText();
    }

    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;
        definitionView.setVideoDefinition(liveData.definition);
        // Share and circle are hidden for a live with no liveId, since both actions pass liveData
        // on.
        if (liveData != null && !TextUtils.isEmpty(liveData.liveId)) {
            shareButton.setVisibility(VISIBLE);
            circleButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
            circleButton.setVisibility(GONE);
        }
    }
}
