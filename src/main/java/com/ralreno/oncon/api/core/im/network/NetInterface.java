package com.ralreno.oncon.api.core.im.network;

/**
 * Addresses of the IM side's HTTP interfaces; ApiUrls.setServer points them at the backend.
 */
public class NetInterface {

    public static String common_https;
}
