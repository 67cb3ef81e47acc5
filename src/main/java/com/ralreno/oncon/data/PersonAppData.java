/*
 * A plain holder of one app's fields, filled and read by other code. Every field is a String
 * except location.
 */
package com.ralreno.oncon.data;

/**
 * One app of the app center, as its lists return it.
 */
public class PersonAppData {
    public String app_id;
    public String openid;
    public String categoryId;
    public String categoryName;
    public String app_type;
    public String app_name;
    public String app_version;
    public String app_logo_url;
    public String app_rel_time;
    public String app_author;
    public String app_remarks;
    public String app_desc_url;
    public String app_install_url;
    public String app_load_url;
    public String app_packagename;
    public String app_transact_key;
    public String param;
    public String isNeedUpdate;
    public String update_time;
    public String browser;
    public String app_size;
    /**
     * As an int, location is 0 when never set, while the String fields are null.
     */
    public int location;
}
