package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * The chat with one number (extra data); part of the IM app.
 */
public class IMMessageListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getExtras() == null ? "" : getIntent().getExtras().toString());
        setContentView(view);
    }
}
