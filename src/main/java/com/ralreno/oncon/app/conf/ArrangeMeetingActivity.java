package com.ralreno.oncon.app.conf;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * Schedules or edits a meeting (extras fromActivity, ActivityFlag, reservationid). Its listeners under
 * "CONF_LIST_UPDATE" hear that the reservations changed.
 */
public class ArrangeMeetingActivity extends BaseActivity {

    public interface ConfListUpdateListener {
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
