/*
 * Turns this service's own configuration changes into an app-local broadcast. onCreate registers a
 * ScreenChangeReceiver for a custom action, onConfigurationChanged sends that action carrying the
 * new orientation so the receiver passes it to its listeners, and onDestroy unregisters the
 * receiver.
 */
package com.ralreno.oncon.app.conf.screenshare.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.ralreno.oncon.app.conf.screenshare.receiver.ScreenChangeReceiver;

public class ScreenChangeService extends Service {
    public ScreenChangeReceiver receiver;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // The action string must match the one added to the filter in onCreate, or the receiver
        // never sees it.
        Intent intent = new Intent("android.intent.action.SCREENBROADCAST");
        intent.putExtra("orientation",orientation);
        sendBroadcast(intent);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding yields no interface; the service is only used by starting
        // it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new ScreenChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREENBROADCAST");
        // RECEIVER_NOT_EXPORTED makes the receiver take broadcasts only from this app.
        androidx.core.content.ContextCompat.registerReceiver(this, receiver, filter, androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having registered this same receiver instance.
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
