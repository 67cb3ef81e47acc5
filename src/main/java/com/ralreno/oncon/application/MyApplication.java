/*
 * Holds the process-wide objects, all set up in onCreate: one AppSettings published under three
 * field names, the account data, an activity stack registered for lifecycle callbacks, and a
 * contact manager. It also keeps a synchronized registry of listeners grouped by a string key, and
 * callers receive copies of it to iterate.
 */
package com.ralreno.oncon.application;

import android.app.Application;

import com.ralreno.oncon.data.AccountData;

import unnamed.AppConfig;
import unnamed.ActivityStack;
import unnamed.ContactManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.im.ImConnection;

/**
 * The Application: the shared instance, the settings and the listeners the screens register by key.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public AppSettings settings;
    public AppSettings preferences;
    public AppSettings appSettings;
    public AccountData accountData;
    /** The IM connection. */
    public ImConnection connection = ImConnection.get();
    public AppConfig config = new AppConfig();
    public ActivityStack activityStack;
    public ContactManager contactManager;

    /**
     * Guarded by this object's monitor, since all three listener methods are synchronized.
     */
    private final Map<String, List<Object>> listeners = new HashMap<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before AccountData.getInstance runs, because that call builds its
        // preferences from MyApplication.getInstance(). Moving this line later would hand it null.
        instance = this;
        settings = new AppSettings(this);
        // preferences and appSettings are the same object as settings, not copies.
        preferences = settings;
        appSettings = settings;
        accountData = AccountData.getInstance();
        activityStack = new ActivityStack();
        registerActivityLifecycleCallbacks(activityStack);
        contactManager = new ContactManager();
    }

    /**
     * Creates the key's list on first use and skips a listener already in it, compared by equals,
     * so adding the same listener twice keeps one entry.
     */
    public synchronized void addListener(String key, Object listener) {
        List<Object> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(String key, Object listener) {
        List<Object> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** A copy of the listeners registered under key. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> getListeners(String key) {
        List<Object> list = listeners.get(key);
        // Returns a new list, so callers can iterate it while others add or remove listeners. An
        // unknown key gives an empty list. The cast is unchecked, so the element type is not
        // verified.
        return list == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) list);
    }
}
