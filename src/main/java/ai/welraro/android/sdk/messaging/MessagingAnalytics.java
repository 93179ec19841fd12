/*
 * Builds the key-value maps for messaging analytics events and passes each one to
 * AnalyticsManager.sendEvent under a fixed event name. Success and failure of a message send share
 * one event, told apart by Was_Successful.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.api.model.Task;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

class MessagingAnalytics {
    private static final String ACTION_TYPE = "Action_Type";
    private static final String FAILURE_REASON = "Failure_Reason";

    /**
     * Appends a {note} placeholder after the message, so "Thanks" becomes "Thanks {note}".
     */
    static String formatWithNote(String message) {
        return String.format("%s {note}", message);
    }

    static void sendLocationBlockerEvent(String actionType) {
        Map<String, Object> map = new HashMap<>();
        map.put(ACTION_TYPE, actionType);
        AnalyticsManager.sendEvent("Location_Blocker_Activity", map);
    }

    /**
     * This needs a cached user, because the airport code is read through
     * WelraroCache.INSTANCE.getUser() without a null check.
     */
    static void sendTaskTappedEvent(Task task, String source, int position, boolean hasForm) {
        Map<String, Object> data = new HashMap<>();
        data.put("Source", source);
        data.put("Channel_Name", task.getBusinessName());
        data.put("User_Airport_Code", WelraroCache.INSTANCE.getUser().getCityAirportCode());
        data.put("Task_Name", task.getQuestion());
        data.put("Task_ID", task.getId());
        // Converts the zero-based adapter position to a one-based one, so the first row is sent as
        // 1.
        data.put("Position_In_Taskbox", position + 1);
        data.put("Task_Has_Form", hasForm);
        data.put("Shorthand", task.getShortHand());
        AnalyticsManager.sendEvent("Task_Tapped", data);
    }

    static void sendMessageSuccessEvent(String channelName, String messageType) {
        sendMessageAttemptEvent(channelName, messageType, true, null);
    }

    static void sendMessageFailureEvent(String channelName, String messageType, String failureReason) {
        sendMessageAttemptEvent(channelName, messageType, false, failureReason);
    }

    private static void sendMessageAttemptEvent(@NonNull String channelName, @NonNull String messageType, boolean wasSuccessful, @Nullable String failureReason) {
        Map<String, Object> data = new HashMap<>();
        data.put("Channel_Name", channelName);
        data.put("Was_Successful", wasSuccessful);
        data.put("Message_Type", messageType);
        // Success events pass null here, so only failure events carry a Failure_Reason key.
        if (failureReason != null) data.put(FAILURE_REASON, failureReason);
        AnalyticsManager.sendEvent("Message_Sending_Attempted", data);
    }

    static void sendRateWelraroEvent(String source) {
        Map<String, Object> data = new HashMap<>();
        data.put("Source", source);
        AnalyticsManager.sendEvent("Rate_Welraro_Tapped", data);
    }
}
