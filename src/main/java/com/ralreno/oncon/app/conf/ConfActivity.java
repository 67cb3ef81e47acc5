package com.ralreno.oncon.app.conf;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.ConfInfo;
import unnamed.ConfNotifier;

/**
 * The conference screen that ConfNotifier.enterConf opens (extras confKey, cameraOn; the conference
 * is ConfNotifier.currentConf). For now it shows which conference was entered; the in-conference
 * panels come with the conference screen's issue.
 */
public class ConfActivity extends BaseActivity {

    public ConfInfo conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conf = ConfNotifier.currentConf;
        TextView view = new TextView(this);
        view.setText(getString(R.string.app_conf_entered, conf == null ? "" : conf.confId));
        setContentView(view);
    }
}
