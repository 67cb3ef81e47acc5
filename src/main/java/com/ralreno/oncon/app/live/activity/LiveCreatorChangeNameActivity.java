/*
 * Edits a live's name in a single text field built in code and saves it through the controller's
 * rename task; on success the updated live is set as the result and the screen closes.
 */
package com.ralreno.oncon.app.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.VideoLiveInfo;

/** Renames a live (extra liveData) on the server and hands the renamed live back. */
public class LiveCreatorChangeNameActivity extends BaseActivity {

    public LiveController liveController;
    public VideoLiveInfo liveData;
    public EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveData = (VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY);
        liveController = new LiveController(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setText(liveData.liveName);
        layout.addView(nameEdit);
        Button save = new Button(this);
        save.setText(R.string.confirm);
        save.setOnClickListener(v -> save());
        layout.addView(save);
        setContentView(layout);
    }

    private void save() {
        // An empty field is ignored, so a blank name is never sent.
        if (TextUtils.isEmpty(nameEdit.getText())) {
            return;
        }
        // liveData is changed before the server answers, so after a failed rename this object
        // holds the new name while no result is set.
        liveData.liveName = nameEdit.getText().toString();
        liveController.runRenameTask(liveData, ok -> {
            if (ok) {
                // LiveActivity reads the renamed live under LIVE_DATA_KEY when the result is
                // RESULT_OK.
                setResult(RESULT_OK, new Intent().putExtra(LiveController.LIVE_DATA_KEY, liveData));
                finish();
            }
        });
    }
}
