/*
 * Handles taps on the more button by opening the controller's more menu and acting on the chosen
 * item. Share requests pass a version check and a chain of refusals before toggling the share. The
 * camera filter opens the preview popup, help opens a web page, and menu show and hide actions
 * pause or restart the panel's more-menu listener.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.AccountData;

import unnamed.AppConfig;
import unnamed.ActionPopup;
import unnamed.ConfRecordStore;
import unnamed.ShareConfirmListener;

public class MoreClickListener
        extends ControlPannelBase.ThrottledClickListener
{
    @Override
    public void onClick(View view) {
        if (isThrottled(view)) {
            return;
        }
        owner.controller.showMoreMenu(new ConfRecordStore.ActionCallback() {
            @Override
            public void onResult(String action, boolean isOpen) {
                if ("startShare".equals(action) || "endShare".equals(action)) {
                    // Screen share needs API 21 or later. Older devices only get a toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Checks run in order: an active share is toggled off; an open camera
                        // blocks; a host-only share right blocks non-hosts; another member's share
                        // asks for confirmation; otherwise the share starts.
                        if (owner.sharing) {
                            owner.toggleShare();
                        } else if (owner.cameraEnabled) {
                            owner.controller.showToast(R.string.app_conf_end_camera_first);
                        } else if (owner.conference.shareScreenRight.equals("2")
                                && !owner.conference.isHost(AccountData.getInstance().getBindphonenumber())) {
                            owner.controller.showToast(R.string.app_conf_share_only_host);
                        } else if (!TextUtils.isEmpty(owner.conference.sharerNumber) &&
                                !AccountData.getInstance().getBindphonenumber().equals(owner.conference.sharerNumber)) {
                            // The confirmation popup is built once, with ShareConfirmListener
                            // taking this listener, and is reused on later taps.
                            if (owner.sharingDialog == null) {
                                owner.sharingDialog = new ActionPopup((Activity) owner.getContext());
                                owner.sharingDialog.setTitle(R.string.app_conf_someone_sharing);
                                owner.sharingDialog.addAction(R.string.share, new ShareConfirmListener(MoreClickListener.this), false);
                            }
                            // The popup is anchored at the bottom center of the activity's
                            // topLayout.
                            owner.sharingDialog.showAtLocation(
                                    ((Activity) owner.getContext()).findViewById(R.id.topLayout),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        } else {
                            owner.toggleShare();
                        }
                    } else {
                        owner.controller.showToast(R.string.app_conf_share_version_atleast_21);
                    }
                } else if ("camerafilter".equals(action)) {
                    owner.showFilterPreview();
                } else if ("customerServiceAndHelp".equals(action)) {
                    // The help page opens in WebViewActivity with the configured URL and a
                    // from_conf marker.
                    Intent intent = new Intent(owner.getContext(), WebViewActivity.class);
                    intent.putExtra("url", AppConfig.meetingHelpUrl);
                    intent.putExtra("title", owner.getContext().getString(R.string.app_conf_customer_service_and_help));
                    intent.putExtra("from", "from_conf");
                    owner.getContext().startActivity(intent);
                } else {
                    // Opening the menu cancels moreMenuListener, and closing it starts the
                    // listener again.
                    if (TextUtils.equals("showMoreMenu", action)) {
                        if (owner.moreMenuListener != null) {
                            owner.moreMenuListener.cancel();
                        }
                    } else if (TextUtils.equals("hideMoreMenu", action)) {
                        if (owner.moreMenuListener != null) {
                            owner.moreMenuListener.start();
                        }
                    }
                }
            }
        });
    }

    public MoreClickListener(ControlPannelBase owner) {
        owner.super();
        this.owner = owner;
    }

    public final ControlPannelBase owner;
}
