package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A shared link as a card in the friend circle: its title over its text.
 */
public class Fc_shareToFriends extends LinearLayout {
    public final TextView titleView;
    public final TextView contentView;

    public Fc_shareToFriends(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        contentView = new TextView(context);
        addView(titleView);
        addView(contentView);
    }

    public void setShareInfo(String title, String content, String image, String link, String postId) {
        titleView.setText(title);
        contentView.setText(content);
    }
}
