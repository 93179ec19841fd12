// Stand-in for CleverTap's profile handler (type of CleverTapAPI.profile): profile data is dropped.
package com.clevertap.android.sdk;

import java.util.Map;

public class ProfileHandler {
    ProfileHandler() {
    }

    public void push(Map<String, Object> profile) {
    }
}
