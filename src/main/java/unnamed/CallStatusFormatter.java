package unnamed;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Shows conference numbers readably and enters a conference by the number that the home put into
 * its screen's intent.
 */
public class CallStatusFormatter {

    /** "800123456" -> "800 123 456": groups of three from the left. */
    public static String formatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 3 == 0) {
                sb.append(' ');
            }
            sb.append(number.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Joins the conference whose number is the extra "video_conf_confPass" of the activity's intent.
     * referer tells the backend where the join came from.
     */
    public static void enterConf(Activity activity, ConfJoinHelper helper, String referer) {
        helper.joinByNumber(activity.getIntent().getStringExtra("video_conf_confPass"), referer);
    }

    /** The member strip whose items show the members' call states. */
    public static com.ralreno.oncon.app.conf.MembersPannel2 membersPannel;

    public static void init(com.ralreno.oncon.app.conf.MembersPannel2 pannel) {
        membersPannel = pannel;
    }

    /** "1" for true, "0" for false: a flag in an item's state key. */
    public static String toFlag(boolean value) {
        return value ? "1" : "0";
    }

    public static String format(boolean value) {
        return toFlag(value);
    }
}
