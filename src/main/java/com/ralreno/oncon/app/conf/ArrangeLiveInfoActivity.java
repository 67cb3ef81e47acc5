/*
 * Fetches the whole reservation list on a background thread, then on the UI thread picks the entry
 * whose reserveId matches the extra, copies its fields into a LiveInfoData and shows them. The
 * edit button stays disabled until that match is made; when pressed it hands the data and the id
 * to ArrangeLivingActivity and closes this screen.
 */
package com.ralreno.oncon.app.conf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.LiveInfoData;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ApiUrls;

/**
 * A reserved live's details (extra reserveId), found in the account's reservations, with an edit
 * button that opens ArrangeLivingActivity on it. Its listeners under "LIVE_LIST_DEL_UPDATE" hear that
 * one was deleted.
 */
public class ArrangeLiveInfoActivity extends BaseActivity {

    public interface LiveDeleteListener {
        void onUpdate();
    }

    public TextView infoText;
    public Button editButton;
    public LiveInfoData liveInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        infoText = new TextView(this);
        editButton = new Button(this);
        editButton.setText(R.string.app_conf_edit);
        // Stays disabled until show finds the reservation, so edit never runs with a null
        // liveInfo.
        editButton.setEnabled(false);
        editButton.setOnClickListener(v -> edit());
        root.addView(infoText);
        root.addView(editButton);
        setContentView(root);
        final String reserveId = getIntent().getStringExtra("reserveId");
        // The list call runs off the main thread; only the view update is posted back with
        // runOnUiThread.
        new Thread(() -> {
            ApiResult result = new ApiUrls(MyApplication.getInstance()).getReserveList("", "");
            runOnUiThread(() -> show(result, reserveId));
        }).start();
    }

    private void show(ApiResult result, String reserveId) {
        // On failure list stays null, and the loop's own null check skips straight to the toast.
        JSONArray list = result.isSuccess() ? (JSONArray) result.getData() : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // optString returns an empty string for a missing key, never null, so a null reserveId
            // extra matches no entry.
            if (item.optString("reserveId").equals(reserveId)) {
                liveInfo = new LiveInfoData();
                liveInfo.liveId = item.optString("liveId");
                liveInfo.liveName = item.optString("name");
                liveInfo.liveAnchor = item.optString("liveAnchor");
                liveInfo.liveIntro = item.optString("liveIntro");
                liveInfo.liveStartTime = item.optString("startTime");
                liveInfo.liveEndTime = item.optString("endTime");
                liveInfo.liveSaved = item.optString("liveSaved");
                liveInfo.groupId = item.optString("groupId");
                liveInfo.anonymousWatch = item.optString("liveAnonymousWatch");
                infoText.setText(liveInfo.liveName + "\n" + liveInfo.liveAnchor + "\n" + liveInfo.liveStartTime
                        + " - " + liveInfo.liveEndTime + "\n" + liveInfo.liveIntro);
                editButton.setEnabled(true);
                // Stops at the first match, so a later entry with the same id is never shown.
                return;
            }
        }
        // Reached only when nothing matched: a successful call with no matching entry, or a
        // failure without a message, shows conf_list_message; a failure with a message shows that
        // message.
        toastToMessage(result.isSuccess() || result.getMessage() == null ? getString(R.string.conf_list_message) : result.getMessage());
    }

    private void edit() {
        Intent intent = new Intent(this, ArrangeLivingActivity.class);
        intent.putExtra(ArrangeLivingActivity.EXTRA_FROM_ACTIVITY, "ArrangeLiveInfoActivity");
        intent.putExtra(ArrangeLivingActivity.EXTRA_LIVE_INFO, liveInfo);
        intent.putExtra(ArrangeLivingActivity.EXTRA_RESERVE_ID, getIntent().getStringExtra("reserveId"));
        startActivity(intent);
        // Closes this screen so the editor takes its place instead of opening on top of it.
        finish();
    }
}
