/*
 * The setup panel shown before a live broadcast starts. It writes each choice straight into the
 * shared VideoLiveInfo and forwards camera, resolution and orientation changes to LiveController.
 * setLiveController and setLiveData must run before any control is used, because the handlers read
 * liveController and liveData. Pressing start fills in a default name when the field is empty. It
 * then hands off to startCallback, or to LiveController.runStartTask with createCallback.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.AppConfig;
import unnamed.AppNameUtil;
import unnamed.ResultCallback;
import unnamed.CustomServiceUtil;
import unnamed.DateUtil;
import unnamed.VideoLiveInfo;

public class LiveCreateView extends LinearLayout {

    public LiveController liveController;
    public VideoLiveInfo liveData;

    public LiveVideoDefinitionView videoDefinitionView;
    public ImageView switchOrientationButton;
    public ImageView switchCameraButton;
    public LiveCloseView closeView;
    public EditText nameEdit;
    public TextView agreementView;
    public TextView customServiceView;
    public TextView startView;
    public TextView saveTextView;
    public LinearLayout saveLayout;
    public LinearLayout shareRightLayout;
    public TextView shareRightTextView;
    public ImageView saveIcon;
    public LinearLayout anonymousWatchLayout;
    public ImageView anonymousWatchIcon;

    public LinearLayout agreementLayout;

    /**
     * Called with true when start is pressed, after liveData.liveName has been filled in.
     */
    public ResultCallback startCallback;
    public ResultCallback createCallback;

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setLiveData(VideoLiveInfo liveData) {
        this.liveData = liveData;

        // An empty stored name leaves the edit text unchanged, so the start handler's default name
        // can apply later.
        if (!TextUtils.isEmpty(liveData.liveName)) {
            nameEdit.setText(liveData.liveName);
        }
        // save uses "0" for off and treats any other value, including null, as on. anonymousWatch
        // is on only for "1", so null means off.
        saveTextView.setText("0".equals(liveData.save) ? R.string.app_live_unsave : R.string.app_live_save);
        anonymousWatchIcon.setSelected("1".equals(liveData.anonymousWatch));
    }

    public LiveCreateView(Context context) {
        super(context);
        initView();
    }

    public LiveCreateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_create_view, this);

        videoDefinitionView = findViewById(R.id.video_definition);
        videoDefinitionView.setBackgroundResource(R.drawable.app_live_video_definition_view_bg);

        switchOrientationButton = findViewById(R.id.switch_orientation);
        switchCameraButton = findViewById(R.id.switch_camera);
        closeView = findViewById(R.id.close);
        nameEdit = findViewById(R.id.name);
        agreementView = findViewById(R.id.agreement);
        agreementView.setText(getResources().getString(R.string.app_live_agreement_name, AppNameUtil.getAppName(getContext())));
        customServiceView = findViewById(R.id.custom_service);
        startView = findViewById(R.id.start);
        saveTextView = findViewById(R.id.save_txt);
        saveLayout = findViewById(R.id.save);
        saveIcon = findViewById(R.id.save_icon);
        shareRightLayout = findViewById(R.id.shareright);
        shareRightTextView = findViewById(R.id.shareright_txt);
        agreementLayout = findViewById(R.id.agreement_layout);
        anonymousWatchLayout = findViewById(R.id.anonymousWatch);
        anonymousWatchIcon = findViewById(R.id.anonymousWatch_icon);

        // The agreement row is hidden with INVISIBLE and keeps its space. The anonymous-watch row
        // is removed with GONE.
        if (AppConfig.showLiveAgreement) {
            agreementLayout.setVisibility(VISIBLE);
        } else {
            agreementLayout.setVisibility(INVISIBLE);
        }
        anonymousWatchLayout.setVisibility(AppConfig.showAnonymousWatch ? VISIBLE : GONE);

        // The chosen definition is stored in liveData before the controller switches the stream
        // resolution.
        videoDefinitionView.definitionListener = new LiveVideoDefinitionView.OnDefinitionChangeListener() {
            @Override
            public void onDefinitionChanged(String definition) {
                liveData.definition = definition;
                liveController.switchResolution(definition);
            }
        };
        switchOrientationButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onClick(View v) {
                // Requests the orientation opposite to the current one and passes the same
                // Configuration constant to liveData and the controller. An undefined or square
                // orientation matches neither branch, so nothing happens.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    liveData.orientation = Configuration.ORIENTATION_PORTRAIT;

                    liveController.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    liveData.orientation = Configuration.ORIENTATION_LANDSCAPE;

                    liveController.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
                }
            }
        });
        switchCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.switchCamera();
            }
        });
        agreementView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.openWebPage("from_live_create");
            }
        });
        customServiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomServiceUtil.openCustomService(getContext());
            }
        });
        saveLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //开关
                if (getResources().getString(R.string.app_live_unsave).equals(saveTextView.getText())) {
                    saveTextView.setText(R.string.app_live_save);
                    liveData.save = "1";
                } else {
                    saveTextView.setText(R.string.app_live_unsave);
                    liveData.save = "0";
                }
            }
        });

        shareRightLayout.setOnClickListener(v -> {
            // The same label-driven toggle. setLiveData never sets this label, so its first text
            // comes from the layout, and liveData.shareRight is written only once the row is
            // tapped.
            if (getResources().getString(R.string.app_live_share_right_not_allow).equals(shareRightTextView.getText())) {
                shareRightTextView.setText(R.string.app_live_share_right_allow);
                liveData.shareRight = "1";
            } else {
                shareRightTextView.setText(R.string.app_live_share_right_not_allow);
                liveData.shareRight = "0";
            }
        });

        startView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field gives a name made of the default-name string, a space, and
                // whatever DateUtil.getDateString returns for "-".
                if (!TextUtils.isEmpty(nameEdit.getText())) {
                    liveData.liveName = nameEdit.getText().toString();
                } else {
                    liveData.liveName = getContext().getString(R.string.app_live_name_default) + " " + DateUtil.getDateString("-");
                }
                // When startCallback is set it takes over starting entirely. runStartTask and
                // createCallback are used only when it is null.
                if (startCallback != null) {
                    startCallback.onResult(true);

                } else {
                    //启动
                    liveController.runStartTask(liveData, createCallback);

                }
            }
        });
        anonymousWatchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //开关
                anonymousWatchIcon.setSelected(!anonymousWatchIcon.isSelected());
                liveData.anonymousWatch = anonymousWatchIcon.isSelected() ? "1" : "0";
            }
        });
    }
}
