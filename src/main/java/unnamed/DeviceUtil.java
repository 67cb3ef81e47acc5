package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Device checks: permissions.
 */
public class DeviceUtil {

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
}
