package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

import unnamed.ConfRecordStore;

/**
 * The conference's status line over the video: the members in it, those not joined yet, invite,
 * share and the host's lock.
 */
public class StatusPannel extends LinearLayout {
    public StatusPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(ConfRecordStore controller) {
        findViewById(R.id.status_members).setOnClickListener(v -> controller.showMemberListWindow());
        findViewById(R.id.status_not_joined).setOnClickListener(v -> controller.showJoinWindow());
        findViewById(R.id.status_invite).setOnClickListener(v -> controller.showInviteMenu());
        findViewById(R.id.status_share).setOnClickListener(v -> controller.shareConf());
        findViewById(R.id.status_lock).setOnClickListener(v -> controller.showLockMenu());
    }
}
