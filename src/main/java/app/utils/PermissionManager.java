/*
 * Tracks runtime permission requests from the moment they are asked until the activity's result
 * arrives. requestPermission answers at once when every needed permission is already held.
 * Otherwise it adds a PermissionRequest to the shared static list and asks the system using that
 * request's code. The result must be passed to onPermissionResult, which finds the pending request
 * by code, calls its callback and removes it.
 */
package app.utils;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import app.log.Log2;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class PermissionManager {
    /**
     * Shared by all callers and not synchronized; each entry stays here until a result with its
     * code arrives.
     */
    public static ArrayList<PermissionRequest> pendingRequests = new ArrayList<>();

    public static void onPermissionResult(int requestCode, int[] grantResults) {
        PermissionRequest permissionRequest = null;
        Iterator<PermissionRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            PermissionRequest candidate = iterator.next();
            // Only the first pending request with this code is answered; a second request of the
            // same kind waits for another result.
            if (candidate.requestCode == requestCode) {
                permissionRequest = candidate;
                break;
            }
        }
        if (permissionRequest != null) {
            // An empty grantResults array, as delivered when the request is interrupted, counts as
            // denied. Otherwise every entry must be 0, which is PackageManager.PERMISSION_GRANTED.
            boolean granted = grantResults.length >= 1;
            for (int grantResult : grantResults) {
                if (grantResult != 0) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                Log2.i("permission grant");
                permissionRequest.callback.onGranted();
            } else {
                permissionRequest.callback.onDenied();
            }
            // ArrayList.remove uses PermissionRequest.equals, which compares only request codes,
            // so it removes the first entry with this code, which is the one just answered.
            pendingRequests.remove(permissionRequest);
            return;
        }
        Log2.w("stale permission request?");
    }

    public static void requestPermission(AppCompatActivity activity, String permission, PermissionRequest.PermissionCallback permissionCallback) {
        if (TextUtils.isEmpty(permission)) {
            Log2.e("permission request without correct parameters");
            return;
        }
        // Fine location is always requested together with coarse location.
        String[] permissions = permission.equals("android.permission.ACCESS_FINE_LOCATION") ? new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"} : new String[]{permission};
        boolean allGranted = true;
        int count = permissions.length;
        int index = 0;
        while (index < count) {
            if (ContextCompat.checkSelfPermission(activity, permissions[index]) != 0) {
                allGranted = false;
                break;
            }
            ++index;
        }
        // The callback runs synchronously here and nothing is queued, so no result will follow for
        // this call.
        if (allGranted) {
            permissionCallback.onGranted();
            Log2.i("permissions ok, no request");
            return;
        }
        Log2.i("permissions request: " + permission);
        PermissionRequest permissionRequest = new PermissionRequest(permissions, permissionCallback);
        pendingRequests.add(permissionRequest);
        ActivityCompat.requestPermissions(activity, permissions, permissionRequest.requestCode);
    }

    /** requestPermission under the name the content activity calls. */
    public static void request(AppCompatActivity activity, String permission, PermissionRequest.PermissionCallback permissionCallback) {
        requestPermission(activity, permission, permissionCallback);
    }

    /** onPermissionResult under the name of the activity callback that forwards it. */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        onPermissionResult(requestCode, grantResults);
    }
}
