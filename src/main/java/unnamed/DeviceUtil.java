package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Device checks: permissions, the app's version, the device id and the orientation.
 */
public class DeviceUtil {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Tells the callback onDenied with the permissions not granted, else onPermissionGranted. */
    public static void checkPermissions(PermissionCallback callback, String... permissions) {
        Context context = MyApplication.getInstance();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        String[] unGranted = denied.toArray(new String[0]);
        if (denied.isEmpty()) {
            callback.onPermissionGranted(unGranted);
        } else {
            callback.onDenied(unGranted);
        }
    }

    /** The app's version name, or "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's id (Android id), or "" when there is none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
