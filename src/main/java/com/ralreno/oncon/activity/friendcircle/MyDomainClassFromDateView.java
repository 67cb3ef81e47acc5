package com.ralreno.oncon.activity.friendcircle;

import android.content.Context;
import android.widget.TextView;

import unnamed.ResponseData;

/**
 * One of the user's own friend-circle posts under its date: the post's text.
 */
public class MyDomainClassFromDateView extends TextView {

    public MyDomainClassFromDateView(Context context) {
        super(context);
    }

    public void setData(ResponseData data) {
        setText(data.content);
    }
}
