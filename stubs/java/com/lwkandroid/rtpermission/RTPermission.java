// Stand-in for the RTPermission runtime-permission library (not served by a registry here): a small
// working replacement that checks each asked permission against the context's grants and reports the
// outcome to the callback.
package com.lwkandroid.rtpermission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class RTPermission {

    /** Hears the outcome of one request. */
    public interface Callback {
        void onAllGranted(String[] permissions);

        void onDenied(String[] denied);
    }

    public static class Builder {

        private String[] permissions = new String[0];

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void start(Context context, Callback callback) {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                callback.onAllGranted(permissions);
            } else {
                callback.onDenied(denied.toArray(new String[0]));
            }
        }
    }
}
