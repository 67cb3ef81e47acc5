package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Collections;
import java.util.List;

/**
 * Client facts sent with requests.
 */
public class ResourceUtil {

    /** The client's resource name that the backend records with a request. */
    public static String getResource() {
        return "android";
    }

    public static void sortByTime(List<SIXmppMessage> messages) {
        Collections.sort(messages, (a, b) -> Long.compare(a.time, b.time));
    }
}
