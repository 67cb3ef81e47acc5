package com.ralreno.oncon.api;

/** A chat group. */
public class SIXmppGroupInfo {

    public String groupId;
    public String name;

    public SIXmppGroupInfo(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }
}
