package com.ralreno.oncon.api;

import java.io.Serializable;

/** One IM message: text, or a live event whose textContent is an "m1_extend_msg@@@...|||key=value" line. */
public class SIXmppMessage implements Serializable {

    public enum ContentType {
        TYPE_TEXT, TYPE_LIVE_OP_61, TYPE_LIVE_START_AND_END, TYPE_LIVE_OP,
        TYPE_IMAGE, TYPE_VIDEO, TYPE_FILE, TYPE_108, TYPE_DYN_EXP, TYPE_PUBLICACCOUNT_NAMECARD, TYPE_IMAGE_TEXT,
        TYPE_LINK_MSG, TYPE_CONF_65, TYPE_AUDIO, TYPE_LOC, TYPE_HTML_TEXT_2, TYPE_HTML_TEXT_GENERAL,
        TYPE_MESSAGE_RECORD
    }

    /** Whether the message was sent by this user or received. */
    public enum SourceType {
        SEND_MESSAGE, RECEIVE_MESSAGE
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
    public SourceType sourceType = SourceType.RECEIVE_MESSAGE;
    /** The translation of the text (or of the speech), once asked for. */
    public String textTranslation;
    /** The local file of a voice message. */
    public String audioPath;

    public String getAudioPath() {
        return audioPath;
    }
}
