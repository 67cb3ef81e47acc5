package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionPopup;
import unnamed.ConfInfo;
import unnamed.ConfMember;
import unnamed.ConfRecordStore;

/**
 * The raised-hand notice over the conference: shown when someone asks to speak, kept while the
 * conference still holds a raised hand. A host's tap lets the members who asked speak, or lowers
 * their hands.
 */
public class ConfRaiseHandView extends TextView {
    public ConfInfo conf;
    /** The host's answer to the members who asked to speak. */
    public ActionPopup menu;

    public ConfRaiseHandView(Context context) {
        this(context, null);
    }

    public ConfRaiseHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.app_conf_raise_hand);
        setVisibility(GONE);
    }

    public void showRaiseHand() {
        setVisibility(VISIBLE);
    }

    public void setData(ConfInfo conf) {
        this.conf = conf;
        setVisibility(conf != null && (conf.handRaised || !requests().isEmpty()) ? VISIBLE : GONE);
    }

    /** The members whose request to speak waits for this account, when it manages the conference. */
    public List<ConfMember> requests() {
        List<ConfMember> list = new ArrayList<>();
        if (conf.isMemberRestricted()) {
            return list;
        }
        for (ConfMember m : conf.members) {
            if (!TextUtils.isEmpty(m.applyId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** The host's answer: op "1" lets them speak, "2" lowers their hands. */
    public void handle(ConfRecordStore controller) {
        final List<ConfMember> requests = conf == null ? new ArrayList<>() : requests();
        if (requests.isEmpty()) {
            return;
        }
        menu = new ActionPopup(getContext());
        menu.addAction(R.string.app_conf_open_mic, v -> {
            menu.dismiss();
            controller.setMembersMic(requests, "1");
        }, false);
        menu.addAction(R.string.app_conf_hand_down, v -> {
            menu.dismiss();
            controller.setMembersMic(requests, "2");
        }, true);
        menu.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
