/*
 * Stores two boolean flags in a private SharedPreferences file: whether the battery-optimization
 * permission was requested and whether the first message was sent. Setters write with apply, which
 * commits asynchronously. Getters return false when a flag was never stored.
 */
package ai.welraro.reminders.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    private static final String PREFS_KEY_BATTERY_OPTIMIZATION_REQUESTED = "pref_key_battery_optimization_requested";
    private static final String PREFS_KEY_FIRST_MESSAGE_SENT = "pref_key_first_message_sent";

    private static final String REMBO_PREFERENCES_FILE_NAME  = "REMINDERS_PREFERENCES";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(REMBO_PREFERENCES_FILE_NAME , Context.MODE_PRIVATE);
    }

    public static void setBatteryOtimizationPermissionRequested(Context context,boolean isRequested) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_BATTERY_OPTIMIZATION_REQUESTED, isRequested).apply();
    }

    public static boolean getBatteryOtimizationPermissionRequested(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_BATTERY_OPTIMIZATION_REQUESTED, false);
    }

    public static void setFirstMessageSent(Context context) {
        // Only ever writes true; nothing here clears the flag once it is set.
        getPrefs(context).edit().putBoolean(PREFS_KEY_FIRST_MESSAGE_SENT, true).apply();
    }

    public static boolean hasFirstMessageBeenSent(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_FIRST_MESSAGE_SENT, false);
    }

}
