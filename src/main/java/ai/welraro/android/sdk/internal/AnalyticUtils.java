/*
 * Builds analytics events for chat smart actions, quick replies, forms, permissions, checkout,
 * carousel, wallet, thumbs-up and shortcut interactions, and passes each one to
 * AnalyticsManager.sendEvent as an event name plus a string-keyed map. Most public methods keep no
 * state: each creates a fresh map, fills it from the key constants declared at the top or from
 * inline literal keys, and sends it in one call, so callers need no particular call order. Where a
 * value does not apply, several methods record the string "-1" or the number -1 instead of leaving
 * the key out, while others add a key only when its value exists. Exceptions take a separate path
 * through logException, which forwards to the callback held by WelraroLib and writes to the
 * Android log only in debug mode.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.AnalyticsCallback;
import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.api.model.FormFields;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
@SuppressWarnings("unused")
public class AnalyticUtils {
    /**
     * Public keys and values let callers build or match the same event fields; several of them,
     * such as the permission and source values, are not read anywhere in this class.
     */
    public static final String PARAM_SOURCE = "Source";
    public static final String ACTIVITY_TAPPED = "Tapped";
    public static final String PARAM_CHANNEL_NAME = "Channel_Name";
    public static final String PARAM_MESSAGE = "Message";
    public static final String PARAM_USER_TAPS = "User_Taps";
    public static final String PERMISSION_GRANTED = "Permission_Granted";
    public static final String PERMISSION_DENIED = "Permission_Denied";
    public static final String PERMISSION_DENIED_PERMANENTLY = "Permission_Denied_Permanently";
    public static final String PERMISSION_ASKED = "Permission_Asked";

    public static final String CAMERA = "Camera";
    public static final String LOCATION = "Location";
    public static final String READ_PHONE_STATE = "Read Phone State";
    public static final String STORAGE = "Storage";

    public static final String PARAM_TEXT = "Text";
    public static final String PARAM_POSITION = "Position";
    public static final String EVENT_QR_ACTIVITY = "Quick_Replies_Activity";
    public static final String PARAM_QR_NUM_OF_QRS = "Number_of_Quick_Replies";
    public static final String PARAM_QR_OPTIONS = "Quick_Reply_Options";

    public static final String EVENT_CAROUSEL_TAPPED = "Carousel_Tapped";
    public static final String PARAM_NUMBER_OF_ITEMS = "Number_Of_Items";
    public static final String PARAM_ARCHIVED = "Archived";
    public static final String EVENT_CAROUSEL_CTA_TAPPED = "Carousel_CTA_Tapped";
    public static final String PARAM_CTA_POSITION = "CTA_Position";
    public static final String PARAM_CTA_DESTINATION = "CTA_Destination";
    public static final String SOURCE_CAROUSEL_DETAIL = "Carousel_Detail";
    public static final String USER_DETAIL_WALLET_BALANCE = "Wallet Balance";
    public static final String PARAM_BUSINESS_NAME = "Business_Name";
    public static final String PARAM_USER_AIRPORT_CODE = "User_Airport_Code";
    public static final String PARAM_TASK_NAME = "Task_Name";
    public static final String PARAM_FAILURE_REASON = "Failure_Reason";

    public static final String SOURCE_APP_SHORTCUT = "fromShortcut";
    public static final String EVENT_ORDER_RECEIPTS_ACTIVITY = "Order_Receipts_Activity";
    public static final String PARAM_RECEIPT_NAME = "Receipt_Name";
    /**
     * Tag for the Log.e call in logException.
     */
    private static final String TAG = "AnalyticUtils";
    public static final String SOURCE_NOTIFICATION = "Notification";

    /**
     * Private keys and event names are used only by the methods of this class.
     */
    private static final String PARAM_ACTION_DESTINATION = "Action_Destination";
    private static final String EVENT_THUMBS_UP_SENDING_ATTEMPTED = "Thumbs_Up_Sending_Attempted";
    private static final String EVENT_PERMISSIONS_ACTIVITY = "Permissions_Activity";
    private static final String PARAM_PERMISSION_NAME = "Permission_Name";
    private static final String PARAM_ACTION_TYPE = "Action_Type";

    // smart actions analytics
    private static final String EVENT_SMART_ACTION_ACTIVITY = "Smart_Action_Activity";
    private static final String PARAM_WHICH_SMART_ACTION = "Which_Smart_Action";
    private static final String PARAM_SMART_ACTION_TYPE = "Smart_Action_Type";
    private static final String PARAM_IS_HSL = "Is_HSL";

    public static final String PARAM_FORM_NAME = "Form_Name";
    public static final String PARAM_FIELD_NAME = "Field_Name";
    public static final String PARAM_ACTION_DESCRIPTION = "Action_Description";
    private static final String PARAM_SUCCESS = "Success";
    public static final String PARAM_NUMBER_OF_TABS = "Number_Of_Tabs";
    public static final String PARAM_TITLES = "Titles";
    public static final String PARAM_SCREEN_NAME = "Screen_Name";

    /**
     * Shared builder for every Smart_Action_Activity event, so the HSL and non-HSL paths always
     * send the same seven keys. The int position and boolean isHsl are autoboxed into the Object
     * map.
     */
    private static void logSmartActionActivity(String actionDescription, String eventParam, String channelName, String smartActionType, String actionType, int position, boolean isHsl) {
        Map<String, Object> params = new HashMap<>();
        params.put(AnalyticUtils.PARAM_ACTION_DESCRIPTION, actionDescription);
        params.put(AnalyticUtils.PARAM_CHANNEL_NAME, channelName);
        params.put(AnalyticUtils.PARAM_POSITION, position);
        params.put(AnalyticUtils.PARAM_WHICH_SMART_ACTION, eventParam);
        params.put(AnalyticUtils.PARAM_SMART_ACTION_TYPE, smartActionType);
        params.put(AnalyticUtils.PARAM_ACTION_DESTINATION, actionType);
        params.put(AnalyticUtils.PARAM_IS_HSL, isHsl);
        AnalyticsManager.sendEvent(AnalyticUtils.EVENT_SMART_ACTION_ACTIVITY, params);
    }

    /**
     * Utility method to log event when user tap on Smart Action which was generating using HSL.
     *
     * @param chat           Chat object related to Smart Action tapped
     * @param actionableData Actionable object related to Smart Action tapped
     * @param position       position of Smart Action item
     */
    public static void logSmartActionActivityForHslTapped(Chat chat, Actionable actionableData, int position) {
        // A missing URI is recorded as the string "-1" rather than null, so Action_Destination is
        // always present. Otherwise the enum constant's name() is used, not toString().
        String actionType = actionableData.getUri() != null ? actionableData.getUri().name() : "-1";
        String eventParam = actionableData.getActionableText();
        // Precondition: chat must have a business, since its name is read with no null check.
        String channelName = chat.getBusiness().getName();
        AnalyticUtils.logSmartActionActivity(AnalyticUtils.ACTIVITY_TAPPED,
                eventParam, channelName, actionableData.getType().name(), actionType, position, true);
    }

    /**
     * Utility method to log event when user tap on Smart Action.
     *
     * @param chat         Chat object related to Smart Action tapped
     * @param activityType activity type performed for Smart Action, eg. Tapped, Shown
     */
    public static void logSmartActionActivity(Chat chat, String activityType) {
        // The first parameter of the chat message is lowercased, so differently cased messages log
        // the same Which_Smart_Action value. This path has no actionable, so type and destination
        // are sent as "-1", position as 0, and isHsl as false.
        String eventParam = SmartActionsHelper.getFirstParam(chat.MESSAGE).toLowerCase();
        AnalyticUtils.logSmartActionActivity(activityType, eventParam, chat.BUSINESS.getName(), "-1", "-1", 0, false);
    }

    /**
     * Mixes the shared key constants with literal keys used only by this event; all six arguments
     * are put as given, so a null argument is sent as a null value under its key.
     */
    public static void logCheckoutActivity(String screenName, String actionType, String paymentOptionName, String channelName,
                                           String productName, String ctaName) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_SCREEN_NAME, screenName);
        params.put(PARAM_ACTION_TYPE, actionType);
        params.put("Payment_Option_Name", paymentOptionName);
        params.put(PARAM_CHANNEL_NAME, channelName);
        params.put("Product_Name", productName);
        params.put("CTA_Name", ctaName);

        AnalyticsManager.sendEvent("Checkout_Activity", params);
    }

    public static void fireLocationUpdatedEvent(@NonNull String method) {
        Map<String, Object> params = new HashMap<>();
        params.put("Method", method);
        AnalyticsManager.sendEvent("Location_Updated", params);

    }

    /**
     * Sends one Permissions_Activity event pairing the permission name with the action string
     * supplied by the caller.
     */
    public static void logPermissionAnalytics(String permission, String action) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(PARAM_PERMISSION_NAME, permission);
        params.put(PARAM_ACTION_DESCRIPTION, action);
        AnalyticsManager.sendEvent(EVENT_PERMISSIONS_ACTIVITY, params);
    }

    /**
     * Sends the Shown variant of Quick_Replies_Activity. Tap-specific fields are filled with -1,
     * and any entries in analyticsMap are applied last.
     */
    public static void sendQRShownEvent(@Nullable Business business, String message, List<Actionable> actionableList, Map<String, Object> analyticsMap) {
        final Map<String, Object> params = new HashMap<>();
        params.put(PARAM_POSITION, -1);
        params.put(PARAM_QR_NUM_OF_QRS, -1);
        params.put(PARAM_ACTION_DESCRIPTION, "Shown");
        params.put(PARAM_TEXT, -1);
        // With no business, the Channel_Name key is left out entirely instead of being sent with a
        // placeholder.
        if (business != null) {
            params.put(PARAM_CHANNEL_NAME, business.getName());
        }
        params.put(PARAM_MESSAGE, message);
        // Precondition: actionableList must be non-null, because getQuickReplyOptions loops over
        // it directly.
        params.put(PARAM_QR_OPTIONS, getQuickReplyOptions(actionableList).toString());

        // Caller entries are copied after the defaults, so an entry with a key such as Position
        // replaces the -1 set above. A null map adds nothing.
        if (analyticsMap != null) {
            for (Map.Entry<String, Object> entry : analyticsMap.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
        AnalyticsManager.sendEvent(EVENT_QR_ACTIVITY, params);
    }

    /**
     * Joins each actionable's text with ", ". For example, texts "Yes" and "No" build "Yes, No, ",
     * and that builder is then passed to StringUtils.removeDanglingDelimiter with the same
     * delimiter. An empty list passes an empty builder.
     */
    public static StringBuilder getQuickReplyOptions(List<Actionable> actionableList) {
        final StringBuilder quickReplyOptionsBuilder = new StringBuilder();
        for (Actionable actionable : actionableList) {
            quickReplyOptionsBuilder
                    .append(actionable.getActionableText())
                    .append(", ");
        }
        return StringUtils.removeDanglingDelimiter(", ", quickReplyOptionsBuilder);
    }

    /**
     * Counts form fields by their type string and sends each type as its own key, next to the
     * channel, the action (Submitted or Shown) and the form title.
     */
    public static void logFormFieldTypes(Form form, String businessName, boolean isSubmitted) {
        // Initial capacity of 5 is only a sizing hint; the ArrayMap grows if there are more
        // distinct types.
        ArrayMap<String, Integer> fieldTypeMap = new ArrayMap<>(5);
        for (FormFields formFields : form.getFields()) {
            String formFieldType = formFields.getType();
//          in case of null/blank field type in Form Submitted Event, the field type is not counted
            if (isSubmitted && TextUtils.isEmpty(formFieldType)) {
                if (!fieldTypeMap.containsKey(formFieldType)) {
                    fieldTypeMap.put(formFieldType, 0);
                }
                continue;
            }
            // The first field of a type stores 1, and each later field of that type adds one to
            // the stored count.
            if (fieldTypeMap.containsKey(formFieldType)) fieldTypeMap.put(formFieldType, fieldTypeMap.get(formFieldType) + 1);
            else fieldTypeMap.put(formFieldType, 1);
        }
        Map<String, Object> analyticsData = new HashMap<>();
        analyticsData.put(PARAM_CHANNEL_NAME, businessName);
        analyticsData.put(PARAM_ACTION_TYPE, isSubmitted ? "Submitted" : "Shown");
        analyticsData.put(PARAM_FORM_NAME, form.getTitle());
        // Index-based iteration over the ArrayMap copies each type and its count into the event
        // map. A blank type therefore becomes a key of its own.
        for (int i = 0; i < fieldTypeMap.size(); i++) {
            String type = fieldTypeMap.keyAt(i);
            Integer count = fieldTypeMap.get(type);
            analyticsData.put(type, count);
        }
        AnalyticsManager.sendEvent("Form_Field_Types", analyticsData);
    }

    @Keep
    public static void logException(@NonNull Throwable throwable) {
        // Delegates with a null message so that the single-argument callback method is chosen
        // below.
        logException(throwable, null);
    }

    @Keep
    public static void logException(@NonNull Throwable throwable, @Nullable String message) {
        // With no callback registered, nothing is logged at all, not even to the Android log in
        // debug mode.
        AnalyticsCallback analyticsCallback = WelraroLib.getAnalyticsCallback();
        if (analyticsCallback != null) {
            // A null message selects the one-argument callback method, and any other value selects
            // the two-argument one, so the callback never receives a null message.
            if (message == null) {
                analyticsCallback.logException(throwable);
            } else {
                analyticsCallback.logException(throwable, message);
            }
            if (WelraroLib.isDebugEnabled()) {
                // Log.e needs a non-null message, so a null getMessage() is logged as "null".
                Log.e(TAG, String.valueOf(throwable.getMessage()));
            }
        }
    }

    /**
     * Logs analytics for attempting to send thumbs up.
     *
     * @param source  source of the attempt
     * @param chat    Chat whose business name is logged
     * @param success whether sending was attempted successfully
     */
    public static void logThumbsUpSendingAttemptedEvent(@NonNull String source, @NonNull Chat chat, boolean success, @Nullable String failureReason) {
        // Precondition: chat.BUSINESS must be non-null, since its name is read with no null check.
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_SOURCE, source);
        params.put(PARAM_CHANNEL_NAME, chat.BUSINESS.getName());
        params.put(PARAM_SUCCESS, success);
        // Failure_Reason is added only when a reason is given, so a successful attempt normally
        // sends just Source, Channel_Name and Success.
        if (failureReason != null) {
            params.put(PARAM_FAILURE_REASON, failureReason);
        }
        AnalyticsManager.sendEvent(EVENT_THUMBS_UP_SENDING_ATTEMPTED, params);
    }


    /**
     * @param actionDescription Shown-tapped-swipe
     * @param pageName          carousel details Item, All Items, Receipts
     */
    public static void logCarouselDetailPageActivity(String actionDescription, String pageName) {
        // Page_Name is a literal key that is used only by this event.
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_ACTION_DESCRIPTION, actionDescription);
        params.put("Page_Name", pageName);
        AnalyticsManager.sendEvent("Carousel_Details_Page_Activity", params);
    }

    /**
     * Wallet_Activity carries one field, the action type given by the caller.
     */
    public static void logWalletActivityEvent(String actionType) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_ACTION_TYPE, actionType);
        AnalyticsManager.sendEvent("Wallet_Activity", params);
    }

    /**
     * Precondition: actionable and its type must be non-null, since both are dereferenced. The
     * type is recorded with toString().
     */
    public static void logMiniActionableActivity(String actionDescription, String channelName,
                                                 String whichSmartAction, Actionable actionable) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_ACTION_DESCRIPTION, actionDescription);
        params.put(PARAM_CHANNEL_NAME, channelName);
        params.put(PARAM_WHICH_SMART_ACTION, whichSmartAction);
        params.put(PARAM_ACTION_TYPE, actionable.getType().toString());
        // Only APP_ACTION actionables record their URI as the destination, and every other type
        // records "-1". On this branch the URI is dereferenced with no null check, so an
        // APP_ACTION actionable must carry a URI.
        if (actionable.getType() == Actionable.ActionType.APP_ACTION) {
            params.put(PARAM_ACTION_DESTINATION, actionable.getUri().toString());
        } else {
            params.put(PARAM_ACTION_DESTINATION, "-1");
        }
        AnalyticsManager.sendEvent("Mini_Actionable_Activity", params);
    }

    /**
     * For shortcut analytics -
     *
     * @param actionDescription - action (tapped)
     * @param shortcutName      - channel name or quick reply message
     * @param channelName       - name of channel
     * @param message           - message body
     */
    public static void logShortCutEvent(String actionDescription,
                                        String shortcutName, String channelName, String message) {
        // Each argument is put under its own key as given. Name_of_Shortcut is a literal key used
        // only by this event.
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_ACTION_DESCRIPTION, actionDescription);
        params.put("Name_of_Shortcut", shortcutName);
        params.put(PARAM_CHANNEL_NAME, channelName);
        params.put(PARAM_MESSAGE, message);
        AnalyticsManager.sendEvent("Shortcuts_Activity", params);
    }
}
