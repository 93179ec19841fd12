// Stand-in for the CleverTap analytics client (com.clevertap.android.sdk.CleverTapAPI), a service
// that is not rebuilt here: every event, profile and push call is accepted and dropped.
package com.clevertap.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

public class CleverTapAPI {
    private static CleverTapAPI instance;

    public final DataHandler data = new DataHandler();
    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();

    private CleverTapAPI() {
    }

    /**
     * The stand-in needs no manifest metadata or permissions, so it never throws; the exceptions stay
     * declared because callers handle them.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    public static void setDebugLevel(int level) {
    }

    public static void setAppForeground(boolean foreground) {
    }

    public void activityResumed(Activity activity) {
    }

    public void activityPaused(Activity activity) {
    }

    public void pushDeepLink(Uri uri) {
    }
}
