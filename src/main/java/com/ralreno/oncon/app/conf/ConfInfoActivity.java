package com.ralreno.oncon.app.conf;

import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;

/**
 * A reserved conference's details (extra reserveId or reservationid). Its listeners under
 * "CONF_LIST_DEL_UPDATE" hear that one was deleted.
 */
public class ConfInfoActivity extends BaseActivity {

    public interface ConfDeleteListener {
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
