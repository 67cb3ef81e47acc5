package com.ralreno.oncon.app.sip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralreno.core.util.Log;

import unnamed.NetUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Turns connectivity broadcasts into a network code for the registered listeners: the active
 * network's type (NetUtil), or -1 when there is none.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface OnNetChangeListener {
        void onNetChange(int netCode);
    }

    /** A set, so registering a listener twice keeps one entry. */
    public static final Set<OnNetChangeListener> listeners = new CopyOnWriteArraySet<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        int netCode = NetUtil.getNetworkType(context);
        for (OnNetChangeListener listener : listeners) {
            try {
                listener.onNetChange(netCode);
            } catch (Throwable e) {
                Log.e(e);
            }
        }
    }
}
