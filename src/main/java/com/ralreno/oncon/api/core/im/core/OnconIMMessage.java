package com.ralreno.oncon.api.core.im.core;

import java.util.HashMap;

/** Reading of the IM extension messages: "m1_extend_msg@@@vendor@@@version|||key=value|||key=value...". */
public class OnconIMMessage {

    public static final String EXT_PREFIX = "m1_extend_msg@@@";

    /** The key=value pairs after the header; empty for a plain text. */
    /** Whether the message has a body that can be sent again (forwarded): text of its own. */
    public static boolean genMsgBody(com.ralreno.oncon.api.SIXmppMessage msg) {
        return msg.textContent != null && !msg.textContent.isEmpty();
    }

    public static HashMap<String, String> parseExtMsg(String text) {
        HashMap<String, String> map = new HashMap<>();
        if (text == null || !text.startsWith(EXT_PREFIX)) {
            return map;
        }
        String[] parts = text.split("\\|\\|\\|");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                map.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        return map;
    }
}
