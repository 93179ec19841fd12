/*
 * Static permission checks. Each returns false for a null context and otherwise true only when the
 * named runtime permission is currently granted.
 */
package ai.welraro.android.sdk.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils
{
    public static boolean hasLocationPermission(Context mContext)
    {
        if (mContext == null)
            return false;
        // Either fine or coarse location is enough for this check to return true.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasExternalStoragePermission(Context mContext)
    {
        if (mContext == null)
            return false;
        // Only WRITE_EXTERNAL_STORAGE is checked; read access is not checked separately.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSMSPermission(Context mContext)
    {
        if (mContext == null)
            return false;
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context mContext)
    {
        if (mContext == null)
            return false;
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
