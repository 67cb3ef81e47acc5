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
}
