/*
 * Checks and requests Android runtime permissions for external storage and internet. Requests
 * happen only on Android M and later; earlier versions get no request. Results come back to the
 * activity's permission callback with the request codes defined here, so callers match on those
 * codes.
 */
package bd.quantum.video.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static final int REQUEST_CODE_ASK_PERMISSIONS_READ = 123;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_WRITE = 124;
    public static final int REQUEST_CODE_ASK_PERMISSIONS_NETWORK = 125;

    /**
     * Asks for only one permission per call: write first, and read only once write is already
     * granted, so a full grant can take two calls.
     */
    public static void check_permission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // writeExternal permission is NOT granted; yet to request
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS_WRITE
                );
            } else {
                // writeExternal permission granted; now check read permission
                int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    // readExternal permission NOT granted
                    Toast.makeText(activity, "Write to External Storage : Permission Denied", Toast.LENGTH_SHORT).show();
                    activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS_READ
                    );
                }
            }

        }
    }

    /**
     * Checks only the write permission, and returns false on versions before M.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
        } else return false;
    }

    /**
     * The context must be an Activity when the permission is missing, since it is cast to one to
     * make the request.
     */
    public static void checkNetworkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasInternetPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
            if (hasInternetPermission != PackageManager.PERMISSION_GRANTED) {
                // internet permission is NOT granted; yet to request
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.INTERNET},
                        REQUEST_CODE_ASK_PERMISSIONS_WRITE
                );
            }
        }
    }
}
