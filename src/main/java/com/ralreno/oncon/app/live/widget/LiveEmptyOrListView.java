/*
 * Builds in code a RelativeLayout that stacks a pull-to-refresh LiveListView and a centred
 * empty-state column (icon, title, hint) over the same area. The list starts visible and the empty
 * column GONE; no text is set here, so callers fill the title and hint and switch visibility
 * through the public fields.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

public class LiveEmptyOrListView extends RelativeLayout {
    public LiveListView listView;
    public ImageView emptyIcon;
    public TextView emptyTitleText;
    public TextView emptyHintText;
    public LinearLayout emptyLayout;

    public LiveEmptyOrListView(Context context) {
        super(context);
        initViews(context);
    }

    public LiveEmptyOrListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LiveEmptyOrListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public LiveEmptyOrListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Margins passed to setMargins are in pixels (20 below the icon, 5 below the title), and
     * setTextSize with no unit uses sp, so the title is 17 sp and the hint 14 sp.
     */
    private void initViews(Context context) {
        listView = new LiveListView(context);
        listView.setVisibility(VISIBLE);
        emptyIcon = new ImageView(context);
        emptyIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_live_empty));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(0, 0, 0, 20);

        emptyTitleText = new TextView(context);
        emptyTitleText.setTextColor(context.getResources().getColor(R.color.gray2));
        emptyTitleText.setTextSize(17);
        emptyTitleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, 0, 5);

        emptyHintText = new TextView(context);
        emptyHintText.setTextColor(context.getResources().getColor(R.color.gray2));
        emptyHintText.setTextSize(14);
        emptyHintText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);

        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        emptyLayout.addView(emptyIcon, iconParams);
        emptyLayout.addView(emptyTitleText, titleParams);
        emptyLayout.addView(emptyHintText, hintParams);
        emptyLayout.setVisibility(GONE);

        // The list is added first so the empty column, added second, is drawn above it whenever it
        // is visible.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(emptyLayout, layoutParams);
    }
}
