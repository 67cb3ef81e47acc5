package unnamed;

/**
 * Told whether permissions were given. Float windows use onSuccess/onDenied; permission checks of
 * several permissions use onPermissionGranted/onDenied with the permissions not granted.
 */
public interface PermissionCallback {

    default void onSuccess() {
    }

    default void onDenied() {
    }

    default void onPermissionGranted(String[] unGrantedPermissions) {
    }

    default void onDenied(String[] unGrantedPermissions) {
    }
}
