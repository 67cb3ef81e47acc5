package com.ralreno.oncon.data;

import org.json.JSONObject;

/**
 * One scenario tip from the platform (query_tip_list_by_case).
 */
public class TipData {

    public String title = "";
    public String content = "";

    public void parseFromJson(JSONObject json) {
        title = json.optString("title");
        content = json.optString("content");
    }
}
