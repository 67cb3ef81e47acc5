package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The camera filter preview: a popup over the conference sized to the camera's picture.
 */
public class CameraPreviewPopup extends PopupWindow {
    private final Activity activity;
    public ConfInfo conference;

    public CameraPreviewPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        TextView title = new TextView(activity);
        title.setText(R.string.app_conf_camera_filter);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.BLACK);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        setContentView(title);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setConference(ConfInfo conference) {
        this.conference = conference;
    }

    public void show(int width, int height) {
        setWidth(width);
        setHeight(height);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
