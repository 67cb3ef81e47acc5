package unnamed;

import java.util.Map;

/** Reading of the live start/end IM event (type 59): subType "1" started, "2" ended. */
public class LiveMessageUtil {

    public static boolean isLiveStart(Map<String, String> ext) {
        return "1".equals(ext.get("subType"));
    }

    public static boolean isLiveEnd(Map<String, String> ext) {
        return "2".equals(ext.get("subType"));
    }
}
