/*
 * Storage permission helpers: a check that is true only when read and write are both granted, and
 * a wrapper around ActivityCompat.requestPermissions.
 */
package lannotra.videotube.playing.Util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /** True when both reading and writing external storage are granted. */
    public static boolean isStoragePermissionsGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The varargs order puts the request code first; the outcome arrives in the activity's
     * onRequestPermissionsResult tagged with requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
