/*
 * Runs the host side of a live as a chain of views over one camera preview. onCreate hands the
 * camera to the controller's publisher and waits for the create view's callback; a successful
 * create shows the count down, whose end calls startOnAir to push and inflate the on-air view.
 * That view's exit listener leads to showEnd, which releases it and shows the summary once the
 * live's info is reloaded.
 */
package com.ralreno.oncon.app.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.app.live.widget.LiveCreateCountDownView;
import com.ralreno.oncon.app.live.widget.LiveCreateView;
import com.ralreno.oncon.app.live.widget.LiveCreatorEndView;
import com.ralreno.oncon.app.live.widget.LiveCreatorLiveView;

import net.midezo.yasea.SrsCameraView;

import unnamed.VideoLiveInfo;

/**
 * The host's live (extra liveData, or groupId): camera preview and setup, the count down, the
 * on-air screen, then the summary.
 */
public class LiveActivity extends BaseActivity {

    public LiveController liveController;
    public VideoLiveInfo liveData;
    public SrsCameraView cameraView;
    public LiveCreateView createView;
    public LiveCreateCountDownView countDownView;
    public LiveCreatorLiveView liveView;
    public LiveCreatorEndView endView;
    public View moreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_live_activity);
        liveController = new LiveController(this);
        // Without a serialized live, a new one is built holding only the group id from the extras,
        // so creation starts from the group.
        liveData = (VideoLiveInfo) getIntent().getSerializableExtra(LiveController.LIVE_DATA_KEY);
        if (liveData == null) {
            liveData = new VideoLiveInfo();
            liveData.groupId = getIntent().getStringExtra(LiveController.GROUP_ID_KEY);
        }
        cameraView = findViewById(R.id.camera);
        createView = findViewById(R.id.create_view);
        countDownView = findViewById(R.id.count_down);
        endView = findViewById(R.id.end_view);
        moreView = findViewById(R.id.more);

        // The controller is given the preview view before the create view can report, so it is set
        // by the time startOnAir pushes.
        liveController.initPublisher(cameraView);
        createView.setLiveController(liveController);
        createView.setLiveData(liveData);
        createView.createCallback = success -> {
            // A failed create leaves the create view on screen and changes nothing else.
            if (success) {
                createView.setVisibility(View.GONE);
                countDownView.setVisibility(View.VISIBLE);
                countDownView.startCountDown(done -> startOnAir());
            }
        };
        moreView.setOnClickListener(v -> liveController.showMoreMenu(liveData));
    }

    /** Pushes to the live's URL and shows the on-air screen. */
    private void startOnAir() {
        countDownView.setVisibility(View.GONE);
        liveController.startPublishIfAllowed(liveData.pushUrl);
        // The on-air view comes from a ViewStub inflated only here; the stub is replaced by the
        // inflated view, so this path runs once per activity, and liveView stays null until it
        // does.
        liveView = (LiveCreatorLiveView) ((ViewStub) findViewById(R.id.live_view)).inflate();
        liveView.setLiveData(liveData);
        liveView.exitListener = ended -> showEnd();
        liveView.setLiveController(liveController);
        liveView.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.VISIBLE);
    }

    /** The live has ended: reload its counts and show the summary. */
    private void showEnd() {
        liveView.release();
        liveView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        // The summary is shown whether or not the reload succeeded, since the callback ignores its
        // flag.
        liveController.loadLiveInfo(liveData, success -> {
            endView.isEnded = true;
            endView.setLiveController(liveController);
            endView.setLiveData(liveData);
            endView.setVisibility(View.VISIBLE);
        });
    }

    /** Back from the float: the preview returns to this screen. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        liveController.updateCameraView(cameraView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed rename that returns data updates the screen; the returned live supplies
        // just the new name, and the rest of liveData is kept.
        if (requestCode == LiveController.REQUEST_CODE_CHANGE_NAME && resultCode == RESULT_OK && data != null) {
            VideoLiveInfo renamed = (VideoLiveInfo) data.getSerializableExtra(LiveController.LIVE_DATA_KEY);
            liveData.liveName = renamed.liveName;
            liveView.titleText.setText(liveData.liveName);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases only while the on-air view is showing: showEnd has already released and hidden
        // it, and liveView is null if the live never went on air.
        if (liveView != null && liveView.getVisibility() == View.VISIBLE) {
            liveView.release();
        }
        super.onDestroy();
    }
}
