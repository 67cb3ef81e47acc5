/*
 * A mutable entry holding conference fields and live fields side by side, all as strings that
 * start empty rather than null. Several fields have only setters here, so they are written through
 * this class but not read back through it. Sorting relies on compareTo, which compares the
 * start-time strings as plain text.
 */
package com.ralreno.oncon.data;

/**
 * One entry of the home's reservation list (a reserved conference or live), ordered by start time.
 */
public class ConfEnterData implements Comparable<ConfEnterData> {

    /**
     * Starting every field at "" keeps the getters and compareTo free of null, unless a setter is
     * given null.
     */
    private String reserveId = "";
    private String reserveType = "";
    private String name = "";
    private String startTime = "";
    private String endTime = "";
    private String liveAnchor = "";
    private String liveIntro = "";
    private String liveSaved = "";
    private String liveReserveState = "";
    private String liveId = "";
    private String groupId = "";
    private String confId = "";
    private String confPass = "";
    private String confRepeatType = "";
    private String reservationid = "";
    private String confName = "";
    private String optUser = "";
    private String repeatType = "";
    /**
     * Public and without accessors, unlike the other fields.
     */
    public String liveAnonymousWatch = "";

    public String getReserveId() {
        return reserveId;
    }

    public void setReserveId(String reserveId) {
        this.reserveId = reserveId;
    }

    public String getReserveType() {
        return reserveType;
    }

    public void setReserveType(String reserveType) {
        this.reserveType = reserveType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLiveAnchor(String liveAnchor) {
        this.liveAnchor = liveAnchor;
    }

    public void setLiveIntro(String liveIntro) {
        this.liveIntro = liveIntro;
    }

    public void setLiveSaved(String liveSaved) {
        this.liveSaved = liveSaved;
    }

    public void setLiveReserveState(String liveReserveState) {
        this.liveReserveState = liveReserveState;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getConfPass() {
        return confPass;
    }

    public void setConfPass(String confPass) {
        this.confPass = confPass;
    }

    public void setConfRepeatType(String confRepeatType) {
        this.confRepeatType = confRepeatType;
    }

    public String getReservationid() {
        return reservationid;
    }

    public void setReservationid(String reservationid) {
        this.reservationid = reservationid;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setOptUser(String optUser) {
        this.optUser = optUser;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    /** Earlier starts first; the times are "yyyy-MM-dd HH:mm:ss" strings. */
    @Override
    public int compareTo(ConfEnterData other) {
        // Plain string order matches time order only because the format is fixed-width with the
        // largest unit first. Example: two times equal up to the hour, one at "09" and one at
        // "10", order by '0' < '1'. An empty startTime sorts before every time, and startTime must
        // not be set to null.
        return startTime.compareTo(other.startTime);
    }
}
