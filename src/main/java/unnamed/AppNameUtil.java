package unnamed;

import android.content.Context;

/**
 * The app's name as the launcher shows it.
 */
public class AppNameUtil {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
