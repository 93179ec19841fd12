// Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics), a service that is
// not rebuilt here: the user details are only logged locally.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }
}
