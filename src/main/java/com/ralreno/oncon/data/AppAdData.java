package com.ralreno.oncon.data;

/**
 * One advertisement image of the app center.
 */
public class AppAdData {
    public String appad_id;
    public String url;
    public String messageurl;
    public String upd_time;
}
