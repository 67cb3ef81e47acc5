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

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** True when the user turned auto-rotation off. */
    public static boolean isOrientationLocked(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /** Brings the running activity of the class back to the front. */
    public static void bringToFront(Context context, Class<?> cls) {
        android.content.Intent intent = new android.content.Intent(context, cls);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when a camera can be opened now (none other holds it). */
    public static boolean isCameraAvailable() {
        try {
            android.hardware.Camera camera = android.hardware.Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(android.app.Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
