/*
 * Pairs a callback with a request code derived from the permissions being asked for, and treats
 * two requests as equal when their codes match.
 */
package app.utils;

import java.util.Arrays;
import java.util.List;

public final class PermissionRequest {
    public PermissionCallback callback;
    public int requestCode;

    public PermissionRequest(String[] permissions, PermissionCallback permissionCallback) {
        this.callback = permissionCallback;
        List<String> permissionList = Arrays.asList(permissions);
        // Location takes priority: fine or coarse location gives 77; otherwise camera gives 99;
        // otherwise any of the three Bluetooth permissions gives 88; anything else leaves the code
        // at 0. For example, CAMERA plus ACCESS_COARSE_LOCATION gives 77.
        if (!permissionList.contains("android.permission.ACCESS_FINE_LOCATION") && !permissionList.contains("android.permission.ACCESS_COARSE_LOCATION")) {
            if (permissionList.contains("android.permission.CAMERA")) {
                this.requestCode = 99;
            } else if (permissionList.contains("android.permission.BLUETOOTH_SCAN") || permissionList.contains("android.permission.BLUETOOTH_ADVERTISE") || permissionList.contains("android.permission.BLUETOOTH_CONNECT")) {
                this.requestCode = 88;
            }
        } else {
            this.requestCode = 77;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        return other instanceof PermissionRequest && ((PermissionRequest) other).requestCode == this.requestCode;
    }

    public static interface PermissionCallback {
        public void onDenied();

        public void onGranted();
    }

}
