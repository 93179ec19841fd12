/*
 * Writes a debug-level Android log entry only while WelraroLib reports debug mode as enabled, and
 * drops the message otherwise.
 */
package ai.welraro.android.sdk;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.Log;

@Keep
public class LogUtils {

    public static <T> void logD(String tag, @NonNull String message)
    {
        if(WelraroLib.isDebugEnabled()) {
            Log.d(tag, message);
        }
    }

}
