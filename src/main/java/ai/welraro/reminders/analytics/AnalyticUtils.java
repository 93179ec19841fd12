package ai.welraro.reminders.analytics;

import ai.welraro.android.sdk.AnalyticsManager;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own analytics events, sent through the SDK's AnalyticsManager. Exceptions go to the
 * SDK's internal.AnalyticUtils.logException.
 */
public class AnalyticUtils {

    /**
     * @param action opened or closed
     * @param how    dragged or button_tapped; null when closing
     */
    public static void logUpComingRemindersPanelActivity(String action, @Nullable String how) {
        Map<String, Object> params = new HashMap<>();
        // These key names are what the event is logged under.
        params.put("Action_Type", action);
        // Left out rather than sent as null, as when the panel is closed.
        if (how != null) {
            params.put("Action_Description", how);
        }
        AnalyticsManager.sendEvent("Upcoming_Reminders_Panel_Activity", params);
    }
}
