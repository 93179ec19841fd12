package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.common.PermissionUtils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * The permission checks of common.PermissionUtils, plus the ones that ask for a permission.
 */
public class PermissionHelper extends PermissionUtils {

    /**
     * True when storage may be written; otherwise asks for it and the answer reaches the
     * activity's onRequestPermissionsResult with requestCode.
     */
    public static boolean checkPermission(Activity activity, int requestCode) {
        if (hasExternalStoragePermission(activity)) {
            return true;
        }
        // The request is asynchronous. False means "not yet", not "denied"; the caller acts again
        // from onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }
}
