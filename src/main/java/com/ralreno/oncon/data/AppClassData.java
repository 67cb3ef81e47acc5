package com.ralreno.oncon.data;

/**
 * One app class of the app center.
 */
public class AppClassData {
    public String code;
    public String name;
    public String desc;
    public String upd_time;
}
