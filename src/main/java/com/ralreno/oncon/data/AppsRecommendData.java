package com.ralreno.oncon.data;

/**
 * One recommended app of the app center.
 */
public class AppsRecommendData {
    public String app_id;
    public String app_name;
}
