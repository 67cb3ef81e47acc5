/*
 * Inflates its own layout into itself and keeps references to the head image and the three text
 * views, so callers can fill them directly. The nested HeadView records a number as its content
 * description.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

/** The host's head, name, the live state and the viewer count, over the viewer's player. */
public class LiveViewerStateView extends LinearLayout {

    /** The host's head picture, named after the host's number. */
    @SuppressLint("AppCompatCustomView")
    public static class HeadView extends ImageView {

        public HeadView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Only sets the content description; no picture is loaded here.
         */
        public void setMobile(String mobile) {
            setContentDescription(mobile);
        }
    }

    public HeadView headView;
    public TextView nameText;
    public TextView stateText;
    public TextView countText;

    public LiveViewerStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's views under this
        // LinearLayout, which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.app_live_viewer_state_view, this);
        headView = findViewById(R.id.head);
        nameText = findViewById(R.id.name);
        stateText = findViewById(R.id.state_txt);
        countText = findViewById(R.id.viewer_count);
    }
}
