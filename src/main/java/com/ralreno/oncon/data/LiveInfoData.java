/*
 * A serializable bundle of a live's fields, with public string fields and getters that return them
 * unchanged. Each field starts as an empty string.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * A reserved live as its detail screen hands it to the editor.
 */
public class LiveInfoData implements Serializable {

    /**
     * Every field is a String, so the whole object serializes as-is when passed between screens.
     */
    public String liveId = "";
    public String liveName = "";
    public String liveAnchor = "";
    public String liveIntro = "";
    public String liveStartTime = "";
    public String liveEndTime = "";
    public String liveSaved = "";
    public String groupId = "";
    public String anonymousWatch = "";

    public String getLiveId() {
        return liveId;
    }

    public String getLiveName() {
        return liveName;
    }

    public String getLiveAnchor() {
        return liveAnchor;
    }

    public String getLiveIntro() {
        return liveIntro;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public String getLiveEndTime() {
        return liveEndTime;
    }

    public String getLiveSaved() {
        return liveSaved;
    }

    public String getGroupId() {
        return groupId;
    }
}
