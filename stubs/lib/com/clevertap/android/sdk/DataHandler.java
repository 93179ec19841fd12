// Stand-in for CleverTap's data handler (type of CleverTapAPI.data): push tokens are dropped.
package com.clevertap.android.sdk;

public class DataHandler {
    DataHandler() {
    }

    public void pushGcmRegistrationId(String gcmId, boolean register) {
    }
}
