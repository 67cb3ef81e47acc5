/*
 * Base RecyclerView for member panels that holds the conference, control panel, camera view and
 * click listeners that subclasses read, and lays items out with a horizontal LinearLayoutManager.
 * Each constructor calls the overridable init, so a subclass's init runs before that subclass's
 * field initializers. Orientation and two change counters are kept here for subclasses to fold
 * into item keys, and configuration changes hide the panel in landscape and show it otherwise.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.midezo.yasea.SrsCameraView;

import unnamed.CallStatusFormatter;
import unnamed.ConfApi;
import unnamed.ConfInfo;
import unnamed.ConfManager;
import unnamed.ConfMember;
import unnamed.ConfPannelHelper;
import unnamed.ItemClickListener;
import unnamed.OnItemLongClickListener;

public abstract class MembersPannelBase extends RecyclerView {
    public ConfApi confApi;
    public ConfInfo conf;
    public ItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    public ControlPannelBase controlPannel;
    public SrsCameraView srsCameraView;
    public ConfPannelHelper mediaHelper;
    public String itemIdKey;
    public LinearLayoutManager layoutManager;
    /**
     * Incremented in setConfWhileChangeViewMode; MembersPannel2 includes it in item ids so each
     * mode change yields new ids.
     */
    public long viewModeChangeCount = 0;
    /**
     * Incremented on every configuration change, with the same effect on item ids.
     */
    public long configChangeCount = 0;
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    public MembersPannelBase(Context context) {
        super(context);
        init();
    }

    public MembersPannelBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MembersPannelBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor; subclasses override it and must call super to get the layout
     * manager.
     */
    public void init() {
        confApi = new ConfApi(getContext());
        mediaHelper = ConfManager.getInstance().getHelper();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        //配置了适配器前，可以调用该方法，这样子RecyclerView就不用在每次数据变化的时候重新计算布局
        //提高了性能
        setHasFixedSize(true);
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void refreshMembers();

    public abstract void onDetach();

    /**
     * Builds a comma-separated key of call flags, video mode and orientation. Without a control
     * panel only the orientation is filled, e.g. portrait gives ",,,,1,". With one, conf must
     * already be set, since conf.videoMode is read.
     */
    public String getItemId4Show() {
        StringBuffer sb = new StringBuffer();
        if (controlPannel == null) {
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append(orientation);
            sb.append(",");
        } else {
            sb.append(CallStatusFormatter.toFlag(controlPannel.inCall)).append(",");
            sb.append(CallStatusFormatter.toFlag(controlPannel.sharing)).append(",");
            sb.append(CallStatusFormatter.toFlag(controlPannel.cameraEnabled)).append(",");
            sb.append(conf.videoMode).append(",");
            sb.append(orientation).append(",");

        }
        return sb.toString();
    }

    public void onMemberStateChanged(String memberNumber, String key, List<ConfMember> members) {
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Orientation and the counter are updated before hide or show, so subclass overrides of
        // those see the new values.
        orientation = config.orientation;
        configChangeCount++;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            hide();
        } else {
            show();
        }
    }

    public void setConf(ConfInfo conf) {
        this.conf = conf;
    }

    public void setConfWhileChangeViewMode(ConfInfo conf) {
        this.conf = conf;
        viewModeChangeCount++;
    }

    public void setControlPannel(ControlPannelBase controlPannel) {
        this.controlPannel = controlPannel;
        // The key is computed only here, so later flag or orientation changes do not update
        // itemIdKey.
        itemIdKey = getItemId4Show();
    }

    public void setSrsCameraView(SrsCameraView srsCameraView) {
        this.srsCameraView = srsCameraView;
    }
}
