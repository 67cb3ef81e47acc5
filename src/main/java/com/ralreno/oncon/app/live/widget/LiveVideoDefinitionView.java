/*
 * Shows the current video definition as a label and, when tapped, offers two choices in a popup;
 * picking one updates the label and notifies a listener. The displayed label text is the only
 * state: setVideoDefinition compares the new resource string with what is on screen, so
 * re-selecting the current choice does nothing and the listener hears only real changes. The popup
 * is anchored to the view with id topLayout in the hosting activity.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;

import unnamed.ActionPopup;

public class LiveVideoDefinitionView extends LinearLayout {
    public unnamed.ActionPopup definitionPopup;
    public TextView definitionText;
    /**
     * May stay null; changes are then only shown, not reported.
     */
    public OnDefinitionChangeListener definitionListener;
    public LiveVideoDefinitionView(Context context) {
        super(context);
        initView();
    }

    public LiveVideoDefinitionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveVideoDefinitionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveVideoDefinitionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_video_definition_view,this);
        // The popup is built from the context cast to Activity, so this view must be inflated with
        // an Activity context or construction fails on the cast.
        definitionPopup = new unnamed.ActionPopup((Activity) getContext());
        definitionPopup.addAction(R.string.app_live_video_definition_fhd, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoDefinition("FHD");
                definitionPopup.dismiss();
            }
        },false);
        definitionPopup.addAction(R.string.app_live_video_definition_sd, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVideoDefinition("SD");
                definitionPopup.dismiss();
            }
        },false);
        definitionText = (TextView) findViewById(R.id.definition);
        // Starts on the FHD label, so an initial setVideoDefinition("FHD") returns early without
        // calling the listener.
        definitionText.setText(R.string.app_live_video_definition_fhd);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping while the popup is open does nothing rather than showing it a second
                // time.
                if(!definitionPopup.isShowing()){
                    definitionPopup.showAtLocation(((Activity)getContext()).<View>findViewById(R.id.topLayout),  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        });
    }
    public void setVideoDefinition(String definition){
        // Only the exact string "FHD" selects the FHD label; anything else, null included, maps to
        // SD. The raw argument is what the listener receives, so setVideoDefinition("HD") from the
        // FHD state shows the SD label and reports "HD", and a later "SD" call then returns early
        // because the label already matches.
        String definitionTxt = "FHD".equals(definition) ? getResources().getString(R.string.app_live_video_definition_fhd) :
                getResources().getString(R.string.app_live_video_definition_sd);
        if(definitionText.getText().toString().equals(definitionTxt)){
            return;
        }
        definitionText.setText(definitionTxt);
        if(definitionListener!=null){
            definitionListener.onDefinitionChanged(definition);
        }
    }
    public interface OnDefinitionChangeListener{
        void onDefinitionChanged(String definition);
    }
}
