package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.ControlPannelBase;
import com.ralreno.oncon.application.MyApplication;

/**
 * The camera filter preview: a popup over the conference sized to the camera's picture. The
 * camera's view fills it while it shows, with the title above and the filters to pick from below;
 * a pick is kept in the filter setting that the camera publishers read when they are made.
 */
public class CameraPreviewPopup extends PopupWindow {
    private static final int PICKED = Color.rgb(0x1e, 0x88, 0xe5);

    private final Activity activity;
    public ConfInfo conference;
    /** The control bar whose camera view (videoView) is previewed. */
    public ControlPannelBase controlPannel;
    public final FrameLayout root;
    /** One entry per filter, in the order of ConfRecordStore.BEAUTY_FILTERS. */
    public final LinearLayout filterList;
    /** Where the camera's view was before the popup took it, put back on dismiss. */
    private ViewGroup cameraParent;
    private ViewGroup.LayoutParams cameraParams;
    private int cameraIndex;
    private int cameraVisibility;

    public CameraPreviewPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        TextView title = new TextView(activity);
        title.setText(R.string.app_conf_camera_filter);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        filterList = new LinearLayout(activity);
        String[] names = activity.getResources().getStringArray(R.array.app_conf_filter_names);
        for (int i = 0; i < names.length; i++) {
            TextView item = new TextView(activity);
            item.setText(names[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(24, 16, 24, 16);
            int filter = i;
            item.setOnClickListener(v -> pick(filter));
            filterList.addView(item);
        }
        HorizontalScrollView filters = new HorizontalScrollView(activity);
        filters.addView(filterList);
        root.addView(filters, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        setOutsideTouchable(true);
        setFocusable(true);
        mark(MyApplication.getInstance().settings.getFilterSetting());
    }

    public void setConference(ConfInfo conference) {
        this.conference = conference;
    }

    /** Keeps the filter in the settings and marks it. */
    public void pick(int filter) {
        MyApplication.getInstance().settings.setFilterSetting(filter);
        mark(filter);
    }

    private void mark(int filter) {
        for (int i = 0; i < filterList.getChildCount(); i++) {
            filterList.getChildAt(i).setSelected(i == filter);
            filterList.getChildAt(i).setBackgroundColor(i == filter ? PICKED : Color.TRANSPARENT);
        }
    }

    /** Shows the camera's view at width x height, taken from where it is (a panel's layout, or none). */
    public void show(int width, int height) {
        setWidth(width);
        setHeight(height);
        View camera = controlPannel == null ? null : controlPannel.videoView;
        if (camera != null && camera.getParent() != root) {
            cameraParent = (ViewGroup) camera.getParent();
            if (cameraParent != null) {
                cameraParams = camera.getLayoutParams();
                cameraIndex = cameraParent.indexOfChild(camera);
                cameraParent.removeView(camera);
            }
            cameraVisibility = camera.getVisibility();
            root.addView(camera, 0, new FrameLayout.LayoutParams(width, height));
            camera.setVisibility(View.VISIBLE);
        }
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        View camera = controlPannel == null ? null : controlPannel.videoView;
        if (camera != null && camera.getParent() == root) {
            root.removeView(camera);
            camera.setVisibility(cameraVisibility);
            if (cameraParent != null) {
                cameraParent.addView(camera, Math.min(cameraIndex, cameraParent.getChildCount()), cameraParams);
            }
        }
    }
}
