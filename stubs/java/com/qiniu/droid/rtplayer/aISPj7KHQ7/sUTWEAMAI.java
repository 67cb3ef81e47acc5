// Stand-in for an internal helper of the Qiniu RT player: reads a map member as a string.
package com.qiniu.droid.rtplayer.aISPj7KHQ7;

import java.util.Map;

public class sUTWEAMAI {

    /** The member as text, or null when it is absent. */
    public static String b(Map<String, Object> members, String key) {
        Object value = members.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
