package com.ralreno.oncon.api;

import java.io.Serializable;

/** One IM message: text, or a live event whose textContent is an "m1_extend_msg@@@...|||key=value" line. */
public class SIXmppMessage implements Serializable {

    public enum ContentType {
        TYPE_TEXT, TYPE_LIVE_OP_61, TYPE_LIVE_START_AND_END, TYPE_LIVE_OP
    }

    /** Call statuses a conference invitee reports back to the inviter. */
    public static final String CallStatus_conf_Reject = "conf_reject";
    public static final String CallStatus_conf_Overtime = "conf_overtime";

    public String id;
    public String from;
    public String to;
    public String textContent;
    public long time;
    public ContentType contentType = ContentType.TYPE_TEXT;
}
