package ai.welraro.android.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Base of internal.AndroidUtils: device checks that need nothing but a Context.
 */
public class AndroidUtils {

    /**
     * A null context reports no network; a network that is still connecting counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // With no context there is nothing to ask, so it answers false.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network there is no NetworkInfo, which counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
