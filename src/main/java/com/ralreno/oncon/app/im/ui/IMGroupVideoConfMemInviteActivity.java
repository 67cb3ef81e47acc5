package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * Invites members of a group (extra groupId) into its conference; part of the IM app.
 */
public class IMGroupVideoConfMemInviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getExtras() == null ? "" : getIntent().getExtras().toString());
        setContentView(view);
    }
}
