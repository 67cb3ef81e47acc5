package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client facts sent with requests.
 */
public class ResourceUtil {

    /** The client's resource name that the backend records with a request. */
    public static String getResource() {
        return "android";
    }

    /** This install's id, made once and kept in the settings. */
    public static synchronized String getDeviceId() {
        android.content.SharedPreferences prefs = MyApplication.getInstance().settings.getPrefs();
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static void sortByTime(List<SIXmppMessage> messages) {
        Collections.sort(messages, (a, b) -> Long.compare(a.time, b.time));
    }
}
