/*
 * Lazily creates one instance backed by the private "account" SharedPreferences file. It exposes a
 * string getter and setter for each key. Every getter returns an empty string when its key was
 * never set, and every setter writes with apply.
 */
package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * The signed-in account: bound phone number, user names and the account's own conference, kept in the
 * app's preferences so that they last across starts.
 */
public class AccountData {

    private static AccountData instance;

    private final SharedPreferences prefs;

    private AccountData(Context context) {
        prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * Needs MyApplication.onCreate to have set the application instance first. The method is
     * synchronized so that two threads cannot build two instances.
     */
    public static synchronized AccountData getInstance() {
        if (instance == null) {
            instance = new AccountData(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * The "" default means a missing value comes back empty, never null.
     */
    private String get(String key) {
        return prefs.getString(key, "");
    }

    private void set(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getBindphonenumber() {
        return get("bindphonenumber");
    }

    public void setBindphonenumber(String number) {
        set("bindphonenumber", number);
    }

    public String getOnconUuid() {
        return get("onconUuid");
    }

    public void setOnconUuid(String uuid) {
        set("onconUuid", uuid);
    }

    public String getUsername() {
        return get("username");
    }

    public void setUsername(String username) {
        set("username", username);
    }

    /**
     * The account is the bound phone number itself, not a separate key.
     */
    public String getAccount() {
        return getBindphonenumber();
    }

    public String getConfId() {
        return get("confId");
    }

    public void setConfId(String confId) {
        set("confId", confId);
    }

    public String getConfPass() {
        return get("confPass");
    }

    public void setConfPass(String confPass) {
        set("confPass", confPass);
    }
}
