package unnamed;

import android.content.Context;

/**
 * Backend addresses. The server comes from the setting "oncon.server" (a system property), which
 * defaults to this machine.
 */
public class ApiUrls {

    public static String server;
    public static String baseUrl;
    public static String SERVER_URL;
    public static String VIDEO_LIVE_URL;
    public static String videoConferenceUrl;
    public static String payUrl;

    static {
        setServer(System.getProperty("oncon.server", "http://127.0.0.1:18080"));
    }

    /** Points every backend address at the given server, e.g. "http://127.0.0.1:18080". */
    public static void setServer(String address) {
        server = address;
        baseUrl = server + "/conf";
        SERVER_URL = server + "/platform";
        VIDEO_LIVE_URL = server + "/videolive";
        videoConferenceUrl = server + "/videomeeting";
        com.ralreno.oncon.api.core.im.network.NetInterface.common_https = server + "/common";
        payUrl = server + "/pay";
    }

    protected final Context context;

    public ApiUrls(Context context) {
        this.context = context;
    }
}
