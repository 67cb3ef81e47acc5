package com.ralreno.oncon.app.conf;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * A reserved live's details (extra reserveId). Its listeners under "LIVE_LIST_DEL_UPDATE" hear that
 * one was deleted.
 */
public class ArrangeLiveInfoActivity extends BaseActivity {

    public interface LiveDeleteListener {
        void onUpdate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getExtras() == null ? "" : getIntent().getExtras().toString());
        setContentView(view);
    }
}
