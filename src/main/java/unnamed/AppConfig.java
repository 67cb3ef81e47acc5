package unnamed;

/**
 * Build-time switches and fixed values of the app.
 */
public class AppConfig {

    public static final String LOG_TAG = "oncon";
    public static String logTag = LOG_TAG;
    public static final String CLIENT_VERSION = "1.0";
    public static String appVersion = "1.0";
    public static String versionOneStr = "1.0";

    /** An unanswered invitation ends after this many milliseconds. */
    public static long incomingTimeout = 60000;

    public static String meetingHelpUrl = ApiUrls.server + "/help/meeting.html";
    public static String liveBroadcastUrl = ApiUrls.server + "/help/live.html";

    public static boolean sipEnabled = true;
    public static boolean isTvMode = false;
    public static boolean earpieceDefault = false;
    public static boolean limitSpeakers = false;
    public static boolean translateEnabled = false;
    public static boolean requestsEnabled = true;
    public static boolean justAllowJoinEnabled = false;
    public static boolean encryptPayPassword = false;
    public static boolean useReserveId = true;
    public static boolean showVideoLock = false;
    public static boolean showFakeStatusBar = false;
    public static boolean showLiveAgreement = true;
    public static boolean showAnonymousWatch = true;
    public static boolean anonymousWatchEnabled = true;

    /** The channel that conference calls ring members on. */
    public static String callChannel = "1";

    public String getCallChannel() {
        return callChannel;
    }

    /** The folder where the files of a visit type are saved, under the app's files. */
    private static String visitPath(String visitType) {
        return com.ralreno.oncon.application.MyApplication.getInstance().getFilesDir() + "/visit" + visitType;
    }

    public String getTypeZeroPath() {
        return visitPath("0");
    }

    public String getTypeFivePath() {
        return visitPath("5");
    }

    public String getTypeOnePath() {
        return visitPath("1");
    }
}
