package com.ralreno.oncon.api;

/** A chat group. */
public class SIXmppGroupInfo {

    public String groupId;
    public String name;
    /** The enterprise the group belongs to, and the kind of its chat room. */
    public String enterCode = "";
    public String roomtype = "";

    public SIXmppGroupInfo(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }
}
