package lib.doll.app.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions and hands the answer to a callback. Permissions already held are
 * answered at once; otherwise the system asks the user and the activity's
 * onRequestPermissionsResult (BaseActivity forwards it) brings the answer back.
 */
public class PermissionHelper {

    /** The answer to a request: all permissions granted, or at least one denied. */
    public interface PermissionCallback {
        default void onGranted() {
        }

        default void onDenied() {
        }
    }

    /** Callbacks waiting for an answer, by request code. */
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();

    public static void request(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pending.put(requestCode, callback);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        callback.onGranted();
    }

    /** Gives the answer of request requestCode to its callback. */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        pending.remove(requestCode);
        // An empty answer means the request was interrupted, which grants nothing.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
