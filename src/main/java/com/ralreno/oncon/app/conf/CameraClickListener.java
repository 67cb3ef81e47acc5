/*
 * Handles taps on the camera button. After the throttle and readiness checks it refuses while a
 * screen share runs or while an Alphalong camera is on; otherwise it switches to SYSTEM mode,
 * toggles the camera, reports the new state and shows a toast.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.oncon.R;

public class CameraClickListener
    extends ControlPannelBase.ThrottledClickListener
{
    @Override
    public void onClick(View view) {
        if (isThrottled(view)) {
            return;
        }
        if (!owner.controller.isReady()) {
            return;
        }
        if (owner.sharing) {
            owner.controller.showToast(R.string.app_conf_end_share_first);
            return;
        }
        // Only an Alphalong camera that is switched on blocks the tap. When it is off, shareMode
        // is forced back to SYSTEM so the toggle below drives the phone camera through the video
        // engine.
        if (owner.cameraEnabled && ControlPannelBase.ShareMode.THIRD_ALPHALONG == owner.shareMode) {
            owner.controller.showToast(R.string.app_conf_end_alphalong_first);
            return;
        }
        owner.shareMode = ControlPannelBase.ShareMode.SYSTEM;
        owner.toggleCameraAndNotify();
        owner.controller.showToast(owner.cameraEnabled ? R.string.app_conf_camera_enabled
                : R.string.app_conf_camera_disabled);
    }

    public CameraClickListener(ControlPannelBase owner) {
        owner.super();
        this.owner = owner;
    }

    private ControlPannelBase owner;
}
