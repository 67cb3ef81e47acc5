package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.data.AccountData;

/**
 * The IM connection: who is signed in.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    /** The signed-in user name. */
    public String getUsername() {
        return AccountData.getInstance().getUsername();
    }
}
