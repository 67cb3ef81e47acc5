package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

/**
 * The conference screen's control bar: the five buttons, the host's mute-all pair, the quality and
 * raised-hand marks, and the local camera handed to the video panel on show.
 */
public class ConfControlPannel extends ControlPannelBase {

    /** The video panel showing the conference; it hosts the local camera view. */
    public VideoPannelBase videoPannel;

    public ConfControlPannel(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_control_pannel, this);
        qualityIV = findViewById(R.id.quality);
        raiseHandView = findViewById(R.id.raise_hand);
        raiseHandView.setOnClickListener(v -> raiseHandView.handle(controller));
        setLivingView(findViewById(R.id.living));
        setShareBtn(findViewById(R.id.share_btn));
        setCameraView(findViewById(R.id.switch_camera));
    }

    @Override
    public void prepareVideoView() {
        if (videoPannel != null) {
            videoPannel.setSrsCameraView(videoView);
        }
    }

    @Override
    public void layoutVideoView() {
        if (videoView != null && cameraEnabled) {
            videoView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onCameraReady() {
        conference.cameraOpened = true;
        // The panels registered for the camera place its preview once it is open.
        notifyCameraCallbacks();
    }
}
