/*
 * Relays orientation broadcasts to registered listeners as fixed screen sizes. The int extra
 * "orientation" is mapped, landscape to 960x540 and portrait to 540x960, and each entry of the
 * shared static listeners list gets onScreenSizeChanged; any other value is ignored.
 */
package com.ralreno.oncon.app.conf.screenshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ralreno.core.util.Log;

import java.util.ArrayList;

import unnamed.OrientationListener;

//屏幕
public class ScreenChangeReceiver extends BroadcastReceiver{

    /**
     * Static, so every receiver instance notifies the same list; callers add and remove entries on
     * it directly.
     */
    public static ArrayList<OrientationListener> listeners =  new ArrayList<OrientationListener>();


    private void notifyOrientation(int width,int height){
        try {
            if (listeners != null&&listeners.size()>0) {
                // Iterating a snapshot lets a listener add or remove itself during its callback
                // without breaking the loop.
                ArrayList<OrientationListener> copy  = new ArrayList<OrientationListener>();
                copy.addAll(listeners);
                for (OrientationListener listener:copy) {
                    // Each call is caught separately, so one failing listener does not stop the
                    // rest.
                    try {
                        listener.onScreenSizeChanged(width,height);
                    } catch (Throwable e) {
                        Log.exception(e);
                    }
                }
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0, which matches neither constant, so nothing is sent.
        int orientation = intent.getIntExtra("orientation", 0);
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("横屏");
            notifyOrientation(960,540);
        } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("竖屏");
            notifyOrientation(540,960);
        }
    }
}
