/*
 * Handles taps on the hang-up button by showing the controller's hang-up dialog, then winding down
 * the camera and screen share for the chosen action. OP_DESTROY_MEETING destroys the meeting and
 * OP_EXIT_MEETING leaves as a member; each calls the panel's leave() and dispatchEnd once the
 * controller reports back. Any other action only fires dispatchEnd.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import unnamed.ApiResult;
import unnamed.CallLogData;
import unnamed.CallLogManager;
import unnamed.ConfRecordStore;
import unnamed.ConfNotifier;

public class HangUpClickListener
        extends ControlPannelBase.ThrottledClickListener
{
    @Override
    public void onClick(View view) {
        if (isThrottled(view)) {
            return;
        }
        owner.controller.showHangupDialog(new ConfRecordStore.ActionCallback() {
            @Override
            public void onResult(final String action, boolean isOpen) {
                try {
                    owner.controller.showProgress(R.string.wait, true);
                    // A call log still marked NO_ANSWER is changed to CANCEL before hanging up.
                    if (CallLogManager.getInstance().currentLog != null
                            && CallLogData.Status.NO_ANSWER == CallLogManager.getInstance().currentLog.status) {
                        CallLogManager.getInstance().currentLog.status = CallLogData.Status.CANCEL;
                    }
                    if (owner.cameraEnabled) {
                        owner.toggleCameraAndNotify();
                    }
                    // Progress is hidden before the share and meeting requests go out, so it is
                    // not shown while they wait.
                    owner.controller.hideProgress();
                    if (owner.sharing) {
                        // The share end is sent to the server with no callback, then capture stops
                        // locally.
                        owner.controller.updateScreenShare("1", "2", null);
                        owner.controller.stopScreenCapture();
                    }
                    if ("OP_DESTROY_MEETING".equals(action)) { // 销毁会议
                        owner.controller.destroyMeeting(new ConfRecordStore.ActionCallback() {
                            @Override
                            public void onResult(String action, boolean isOpen) {
                                owner.leave();
                                ControlPannelBase.dispatchEnd(owner);
                            }
                        });
                    } else if ("OP_EXIT_MEETING".equals(action)) { // 退出会议
                        owner.controller.exitMember(new ConfRecordStore.OnResultListener() {
                            @Override
                            public void onResult(String action, ApiResult result) {
                                owner.leave();
                                ControlPannelBase.dispatchEnd(owner);
                            }
                        });
                    } else {
                        ControlPannelBase.dispatchEnd(owner);
                    }
                    // This runs as soon as the requests are sent, not after their callbacks.
                    ConfNotifier.leaveConf(owner.conference.confId);
                } catch (Throwable e) {
                    Log.e(e);
                    owner.controller.hideProgress();
                    ControlPannelBase.dispatchEnd(owner);
                }
            }
        });
    }

    public HangUpClickListener(ControlPannelBase owner) {
        owner.super();
        this.owner = owner;
    }

    private final ControlPannelBase owner;
}
