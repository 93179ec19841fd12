// Stand-in for CleverTap's event handler (type of CleverTapAPI.event): events are dropped.
package com.clevertap.android.sdk;

import android.os.Bundle;

import java.util.Map;

public class EventHandler {
    EventHandler() {
    }

    public void push(String eventName, Map<String, Object> eventActions) {
    }

    public void pushNotificationEvent(Bundle extras) {
    }
}
