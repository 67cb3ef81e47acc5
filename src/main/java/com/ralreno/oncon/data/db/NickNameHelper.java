package com.ralreno.oncon.data.db;

import unnamed.ConfManager;

/**
 * The nicknames of the account's contacts.
 */
public class NickNameHelper {

    public NickNameHelper(String username) {
    }

    /** The nickname of mobile first; the number itself when no name is known. */
    public String[] find(String mobile) {
        return new String[]{ConfManager.getInstance().getContactHelper().getDisplayName(mobile)};
    }
}
