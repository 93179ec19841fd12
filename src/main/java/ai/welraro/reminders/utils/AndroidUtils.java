/*
 * Static helpers for device state: whether a network connection is up, which Android API level is
 * running, whether an activity is going away, and whether the app is exempt from battery
 * optimization. The version checks guard the last two, so calls added in newer API levels run only
 * on devices that have them.
 */
package ai.welraro.reminders.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

public class AndroidUtils {
    public static boolean isNetworkAvailable(Context context) {
        // A null context gives false without any system-service lookup.
        boolean connected = false;
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A connection that is still being set up counts as available.
            connected = (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());
        }
        return connected;
    }


    public static boolean isJellyBeanMR1orHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmellowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isFinishing(Activity activity) {
        // isDestroyed exists only from API 17, so older devices fall back to isFinishing.
        return isJellyBeanMR1orHigher() ? activity.isDestroyed() : activity.isFinishing();
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Stays true below API 23, where the PowerManager check doesn't exist, so older devices
        // count as exempt.
        boolean isIgnoring = true;
        if(isMarshmellowOrHigher()) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
        }
        return isIgnoring;
    }

}
