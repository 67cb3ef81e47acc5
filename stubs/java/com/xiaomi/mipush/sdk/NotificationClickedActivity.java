// Stand-in for the Xiaomi push SDK's NotificationClickedActivity: the screen a clicked push
// notification opens. It only waits for the app to take over and finishes itself after a timeout.
package com.xiaomi.mipush.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import unnamed.ActivityFinisher;

public class NotificationClickedActivity extends Activity {

    /** How long the screen stays open when nothing else closes it. */
    public static final long TIMEOUT_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).postDelayed(new ActivityFinisher(this), TIMEOUT_MS);
    }
}
