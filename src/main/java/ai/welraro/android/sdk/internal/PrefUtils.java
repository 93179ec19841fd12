/*
 * Persists SDK state as key-value pairs in one private SharedPreferences file, through static
 * getter and setter pairs that each open the file via getPrefs and read or write a single key.
 * Most values are primitives or strings. User, Expert and the shortcut count map are stored as
 * Gson JSON text, and the completed-payment chat ids as one delimited string. Writes use apply, so
 * they reach memory at once and disk asynchronously. Readers fall back to per-key defaults when a
 * key is absent, such as -1 for sync times, an empty string for ids and false for most flags,
 * while the shortcut methods and one clearing method reach into a second, separately named
 * preferences file.
 */
package ai.welraro.android.sdk.internal;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.messaging.Expert;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Provides utility methods to persist data in SharedPreferences
 */

@Keep
public class PrefUtils {
    /**
     * {@link SharedPreferences} file containing preferences
     */
    private static final String PREFERENCES_FILE_NAME = "WELRARO_PREFERENCES";
    /* Preference keys */
    private static final String PREFS_KEY_ADDRESS_SYNCED_ONCE = "prefs_key_address_synced_once",
            PREFS_KEY_PREVIOUS_DB_VERSION = "prefs_key_previous_db_version",
            PREFS_KEY_LAST_BUSINESS_DATA_SYNC_TIME = "last_business_data_sync_time",
            PREFS_KEY_LAST_TASKS_DATA_SYNC_TIME = "last_tasks_data_sync_time",
            PREFS_KEY_LAST_FORMS_DATA_SYNC_TIME = "last_forms_data_sync_time",
            PREFS_KEY_LAST_BANNERS_DATA_SYNC_TIME = "prefs_key_last_banners_data_sync_time",
            PREFS_KEY_USER_ID = "USER_ID",
            PREFS_KEY_DEVICE_TOKEN = "prefs_key_device_token",
            PREFS_KEY_QUEUEING_ON = "prefs_key_queueing_on",
            PREFS_KEY_PASSWORD = "PASSWORD",
            PREFS_KEY_WALLET_CREATION = "prefs_key_wallet_creation",
            PREFS_KEY_WALLET_FAILED_DIALOG_SHOWN = "prefs_key_wallet_creation_failed_dialog",
            PREFS_KEY_USERNAME = "USERNAME",
            PREFS_KEY_USER_APPLIED_REFERRAL_CODE_ONCE ="user_used_code",
            PREFS_KEY_USER_REDEEMED_REFERRAL_CODE_ONCE = "prefs_key_user_redeemed_code_once",
            PREFS_KEY_USER_OBJECT = "prefs_key_user_object",
            PREFS_KEY_LAST_RECEIVED_PUSH = "last_push_received",
            PREFS_KEY_ADVERTISING_ID = "ADVERTISING_ID",
            PREFS_KEY_MQTT_URL = "prefs_key_mqtt_url",
            PREFS_KEY_INITIAL_DATA_SYNC_DONE = "prefs_key_initial_data_sync_done",
            PREF_KEY_SHORTCUT_CREATED = "shortcut_created";

    /**
     * Holds an absolute timestamp of the last unread sync; getSinceUnreadSync turns it into an
     * elapsed time on each read.
     */
    private static final String PREFS_KEY_SINCE_SYNC_UNREAD = "SINCE_UNREAD_SYNC";

    /**
     * Prefix only: a business id is appended to form one key per business, each holding that
     * business's Expert as JSON.
     */
    private static final String PREFS_KEY_ONLINE_EXPERT = "prefs_key_online_expert_";
    /**
     * Prefix to which a business id is appended, giving one independent boolean flag per business.
     */
    private static final String PREFS_KEY_ENTERING_CHANNEL_FIRST_TIME = "entering_channel_first_time_";
    /**
     * Single key whose value is every completed-payment chat id joined with DELIMITER.
     */
    private static final String PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS = "prefs_key_payment_completed_chat_ids";
    private static final String PREFS_KEY_CAMERA_URI = "prefs_key_camera_uri";
    private static final String PREFS_KEY_HAS_RATED = "prefs_key_has_rated";
    private static final String PREFS_KEY_IS_SMART_WALLET_ENABLED = "prefs_key_is_smart_wallet_enabled";
    private static final String PREFS_KEY_IS_REFERRAL_ENABLED = "prefs_key_is_referral_enabled";
    private static final String PREFS_KEY_REFERRAL_CODE = "referral_code";
    private static final String PREFS_KEY_REFERRAL_SHARE_URL = "referral_share_url";
    private static final String PREFS_KEY_NOTIFICATION_ENABLED = "prefs_key_notification_enabled";
    /**
     * Read with a default of -1, which keeps a count never stored apart from a stored zero.
     */
    private static final String PREFS_KEY_TOTAL_OFFERS_COUNT = "prefs_key_total_offers_count";

    /**
     * Keys for the device id and the constant id
     */
    private static final String PREF_KEY_DEVICE_ID = "device_id", PREF_KEY_CONSTANT_ID = "constant_id";

    /**
     * String which seperates payment completed chat ids in SharedPreferences
     */
    private static final String DELIMITER = "‚‗‚";

    private static final String EMPTY_STRING = "";

    private static final String PREFS_KEY_CONTACTS_PERMISSION_REQUESTED = "prefs_key_contacts_permission_requested";

    /**
     * Appended by getMqttUrl to the stored URL on every read; the port itself is never written to
     * preferences.
     */
    private static final int PORT = 5000;

    /**
     * Every accessor except the app-file shortcut methods goes through here, so they all share one
     * file. Android returns the same SharedPreferences instance for the same name within a
     * process, so calling this per access does not reload the file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setPreviousDbVersion(Context context, int dbVersion) {
        getPrefs(context)
                .edit()
                .putInt(PREFS_KEY_PREVIOUS_DB_VERSION, dbVersion)
                .apply();
    }

    /**
     * Returns -1 when no business sync time has been stored, so callers can tell a first sync from
     * a stale one.
     */
    public static long getLastBusinessDataSyncTime(Context context) {
        return getPrefs(context)
                .getLong(PREFS_KEY_LAST_BUSINESS_DATA_SYNC_TIME, -1);
    }

    public static void setLastBusinessDataSyncTime(Context context, long time) {
        getPrefs(context)
                .edit()
                .putLong(PREFS_KEY_LAST_BUSINESS_DATA_SYNC_TIME, time)
                .apply();
    }

    /**
     * Uses the same -1 default as the business time; each data kind has its own key, so setting
     * one leaves the others unchanged.
     */
    public static long getLastTasksDataSyncTime(Context context) {
        return getPrefs(context)
                .getLong(PREFS_KEY_LAST_TASKS_DATA_SYNC_TIME, -1);
    }

    public static void setLastTasksDataSyncTime(Context context, long time) {
        getPrefs(context)
                .edit()
                .putLong(PREFS_KEY_LAST_TASKS_DATA_SYNC_TIME, time)
                .apply();
    }

    public static long getLastFormsDataSyncTime(Context context) {
        return getPrefs(context)
                .getLong(PREFS_KEY_LAST_FORMS_DATA_SYNC_TIME, -1);
    }

    public static void setLastFormsDataSyncTime(Context context, long time) {
        getPrefs(context)
                .edit()
                .putLong(PREFS_KEY_LAST_FORMS_DATA_SYNC_TIME, time)
                .apply();
    }

    public static long getLastBannersDataSyncTime(Context context) {
        return getPrefs(context)
                .getLong(PREFS_KEY_LAST_BANNERS_DATA_SYNC_TIME, -1);
    }

    public static void setLastBannersDataSyncTime(Context context, long time) {
        getPrefs(context)
                .edit()
                .putLong(PREFS_KEY_LAST_BANNERS_DATA_SYNC_TIME, time)
                .apply();
    }

    /**
     * Returns an empty string, not null, before setUserId has run or after clear.
     */
    public static String getUserId(Context context) {
        return getPrefs(context)
                .getString(PREFS_KEY_USER_ID, EMPTY_STRING);
    }

    public static void setUserId(Context context, String userId) {
        getPrefs(context)
                .edit()
                .putString(PREFS_KEY_USER_ID, userId)
                .apply();
    }

    public static boolean hasAddressSyncedOnce(Context context) {
        return getPrefs(context)
                .getBoolean(PREFS_KEY_ADDRESS_SYNCED_ONCE, false);
    }

    /**
     * Only ever writes true; within this class only clear removes the flag again.
     */
    public static void setAddressSynced(Context context) {
        getPrefs(context)
                .edit()
                .putBoolean(PREFS_KEY_ADDRESS_SYNCED_ONCE, true)
                .apply();
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        getPrefs(context)
                .edit()
                .putString(PREFS_KEY_DEVICE_TOKEN, deviceToken)
                .apply();
    }

    public static String getDeviceToken(Context context) {
        return getPrefs(context).getString(PREFS_KEY_DEVICE_TOKEN, "");
    }

    /**
     * Removes every key in this file, including user, password, device ids and sync times, but
     * leaves the separate WELRARO_APP_PREFERENCES file untouched.
     */
    public static void clear(Context context) {
        // apply updates the in-memory map first, so reads in this process see the defaults right
        // after this call, even before the disk write finishes.
        getPrefs(context)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Defaults to false when setQueueingOn has never been called or after clear.
     */
    public static boolean getLastQueueingStatus(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_QUEUEING_ON, false);
    }

    public static void setQueueingOn(Context context, boolean isQueuingOn) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_QUEUEING_ON, isQueuingOn).apply();
    }

    public static String getPassword(Context context) {
        return getPrefs(context).getString(PREFS_KEY_PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        getPrefs(context).edit().putString(PREFS_KEY_PASSWORD, password).apply();
    }

    public static void setUsername(Context context, @NonNull String userName) {
        getPrefs(context).edit().putString(PREFS_KEY_USERNAME, userName).apply();
    }

    public static String getUsername(Context context) {
        return getPrefs(context).getString(PREFS_KEY_USERNAME, "");
    }

    /**
     * Takes a boolean, so unlike setAddressSynced this flag can be set back to false.
     */
    public static void setUserHasAppliedReferralCode(Context context, boolean isUsed) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_USER_APPLIED_REFERRAL_CODE_ONCE, isUsed).apply();
    }

    /**
     * The return type is boxed, but getBoolean with a false default means the value is never null.
     */
    public static Boolean hasUserAppliedReferralCode(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_USER_APPLIED_REFERRAL_CODE_ONCE, false);
    }

    public static void setUserHasRedeemedReferralCode(Context context, boolean isRedeemed) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_USER_REDEEMED_REFERRAL_CODE_ONCE, isRedeemed).apply();
    }

    public static Boolean hasUserRedeemedReferralCode(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_USER_REDEEMED_REFERRAL_CODE_ONCE, false);
    }

    /**
     * Serialises the whole User with the shared Gson from Common; getUser must read it back with
     * that same instance for the field mapping to match.
     */
    public static void saveUser(Context context, User user) {
        getPrefs(context).edit().putString(PREFS_KEY_USER_OBJECT, Common.getInstance().getGson().toJson(user, User.class)).apply();
    }

    public static User getUser(Context context) {
        // A null default marks that no user was saved, as distinct from any stored JSON text.
        String user = getPrefs(context).getString(PREFS_KEY_USER_OBJECT, null);
        // Absent data gives null; malformed stored JSON makes Gson throw rather than return null.
        return user != null ? Common.getInstance().getGson().fromJson(user, User.class) : null;
    }

    public static void setAdvertisingId(Context context, String adId) {
        getPrefs(context).edit().putString(PREFS_KEY_ADVERTISING_ID, adId).apply();
    }

    public static String getAdvertisingId(Context context) {
        return getPrefs(context).getString(PREFS_KEY_ADVERTISING_ID, "");
    }

    public static void setLastReceivedPush(Context context, String pushId) {
        getPrefs(context).edit().putString(PREFS_KEY_LAST_RECEIVED_PUSH, pushId).apply();
    }

    /**
     * Unlike most string getters here, this one defaults to null rather than an empty string.
     */
    public static String getLastReceivedPush(Context context) {
        return getPrefs(context).getString(PREFS_KEY_LAST_RECEIVED_PUSH, null);
    }

    public static void setWalletCreated(Context context, boolean isWalletCreated) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_WALLET_CREATION, isWalletCreated).apply();
    }

    public static boolean isWalletCreated(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_WALLET_CREATION, false);
    }

    /**
     * Returns milliseconds elapsed since the stored timestamp, not the timestamp itself; for
     * example, a stored 1000 with a clock at 4000 gives 3000.
     */
    public static long getSinceUnreadSync(Context context) {
        long current = System.currentTimeMillis();
        // The same current value serves as both the default and the minuend, so the result is
        // exactly 0 when nothing was stored.
        return current - getPrefs(context).getLong(PREFS_KEY_SINCE_SYNC_UNREAD, current);
    }

    /**
     * Expects an absolute time in milliseconds, because the getter subtracts it from the clock.
     */
    public static void setSinceUnreadSync(Context context, long sinceMillis) {
        getPrefs(context).edit().putLong(PREFS_KEY_SINCE_SYNC_UNREAD, sinceMillis).apply();
    }

    public static List<String> getPaymentCompletedChatIds(Context context) {
        // An absent key reads as the empty string, which TextUtils.split turns into an empty
        // array, so no empty id appears in the list.
        String paymentCompletedChatIdsDelimited = getPrefs(context).getString(PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS, EMPTY_STRING);
        // TextUtils.split treats its second argument as a regular-expression pattern, not a
        // literal string.
        String[] paymentCompletedChatIds = TextUtils.split(paymentCompletedChatIdsDelimited, DELIMITER);
        // Copies into an ArrayList because Arrays.asList returns a fixed-size list, and
        // addChatIdToCompletedPayments appends to this result.
        return new ArrayList<>(Arrays.asList(paymentCompletedChatIds));
    }

    /**
     * Loads the whole list, appends, rejoins and stores it again. There is no duplicate check, so
     * adding the same id twice stores it twice.
     */
    public static void addChatIdToCompletedPayments(Context context, String chatId) {
        List<String> paymentCompletedChatIds = getPaymentCompletedChatIds(context);
        paymentCompletedChatIds.add(chatId);
        // For example, stored ids a and b plus c become a, b and c joined by DELIMITER, which
        // getPaymentCompletedChatIds splits back into three ids.
        String paymentCompletedChatIdsDelimited = TextUtils.join(DELIMITER, paymentCompletedChatIds);
        getPrefs(context)
                .edit()
                .putString(PREFS_KEY_PAYMENT_COMPLETED_CHAT_IDS, paymentCompletedChatIdsDelimited)
                .apply();
    }

    public static void setAgentForBusiness(Context context, int businessId, Expert expert) {
        // For example, business 42 uses PREFS_KEY_ONLINE_EXPERT followed by "42", so each business
        // keeps its own entry.
        String key = PREFS_KEY_ONLINE_EXPERT + businessId;
        // Overwrites any Expert stored earlier for the same business id.
        getPrefs(context).edit().putString(key, Common.getInstance().getGson().toJson(expert)).apply();
    }

    public static Expert getAgentForBusiness(Context context, int businessId) {
        // Null when no Expert has been stored for this business id, or after clear.
        String user = getPrefs(context).getString(PREFS_KEY_ONLINE_EXPERT + businessId, null);
        return user != null ? Common.getInstance().getGson().fromJson(user, Expert.class) : null;
    }

    /**
     * Returns true the first time it is called for the given key and false afterwards.
     * Used so that the setup checks rationale is shown only once per activity having setup checks
     * @param context
     * @param key class simple name requiring setup checks
     * @return true or false
     */
    public static boolean isFirstRunRationale(Context context, String key) {
        // The caller's key is used as-is in the shared file, and a missing key reads as true.
        boolean isFirstRun = getPrefs(context).getBoolean(key, true);
        // Writes false only on the first call, so every later call reads false without writing
        // again.
        if (isFirstRun)
            getPrefs(context).edit().putBoolean(key, false).apply();
        return isFirstRun;
    }

    /**
     * Defaults to false for any business id never passed to setEnteredChannelOnce.
     */
    public static boolean hasEnteredChannelEverBefore(Context context, int businessId) {
        return getPrefs(context).getBoolean(PREFS_KEY_ENTERING_CHANNEL_FIRST_TIME + businessId, false);
    }

    public static void setEnteredChannelOnce(Context context, int businessId) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_ENTERING_CHANNEL_FIRST_TIME + businessId, true).apply();
    }

    /**
     * Stores the full camera image URI string
     *
     * @param context        context
     * @param cameraUriString full URI string
     */
    public static void putCameraImageUri(Context context, String cameraUriString) {
        // Overwrites any earlier URI; clearCameraImageUri deletes the key instead of storing a
        // blank value.
        getPrefs(context)
                .edit()
                .putString(PREFS_KEY_CAMERA_URI, cameraUriString)
                .apply();
    }

    /**
     * Returns the stored camera image URI string
     *
     * @param context context
     * @return full URI string
     */
    public static String getCameraImageUri(Context context) {
        // Falls back to the empty string when the URI was never stored or has been cleared.
        return getPrefs(context).getString(PREFS_KEY_CAMERA_URI, EMPTY_STRING);
    }

    /**
     * Removes the stored camera image URI string
     *
     * @param context context
     */
    public static void clearCameraImageUri(Context context) {
        // remove deletes the key entirely, so getCameraImageUri returns its default afterwards.
        getPrefs(context).edit().remove(PREFS_KEY_CAMERA_URI).apply();
    }

    public static void setRated(Context context, boolean hasRated) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_HAS_RATED, hasRated).apply();
    }

    public static boolean hasRated(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_HAS_RATED, false);
    }

    /**
     * Mqtt Configuration
     * @param context context
     * @return MQTT url with the port appended
     */
    public static String getMqttUrl(Context context) {
        // Null means setMqttUrl has not run, or clear has since removed the key; in that case no
        // port is appended.
        String mqttUrl = getPrefs(context).getString(PREFS_KEY_MQTT_URL, null);
        return mqttUrl != null ? mqttUrl + ":" + String.valueOf(PORT) : null;
    }

    /**
     * Store the URL without a port, because getMqttUrl appends PORT on every read.
     */
    public static void setMqttUrl(Context context, @NonNull String mqttUrl) {
        getPrefs(context)
                .edit()
                .putString(PREFS_KEY_MQTT_URL, mqttUrl)
                .apply();
    }

    /**
     * Writes only true; within this class only clear resets the flag.
     */
    public static void setWalletCreationFailedDialogShown(Context context) {
        getPrefs(context)
                .edit()
                .putBoolean(PREFS_KEY_WALLET_FAILED_DIALOG_SHOWN, true)
                .apply();
    }

    public static boolean hasWalletCreationFailedDialogShown(Context context) {
        return getPrefs(context)
                .getBoolean(PREFS_KEY_WALLET_FAILED_DIALOG_SHOWN, false);
    }

    public static void setSmartWalletEnabledForClient(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_IS_SMART_WALLET_ENABLED, show).apply();
    }

    /**
     * Defaults to false until setSmartWalletEnabledForClient stores a value.
     */
    public static boolean isSmartWalletEnabledForClient(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_IS_SMART_WALLET_ENABLED, false);
    }

    public static void setReferralEnabledForClient(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_IS_REFERRAL_ENABLED, show).apply();
    }

    public static boolean isReferralEnabledForClient(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_IS_REFERRAL_ENABLED, false);
    }

    public static String getReferralCode(Context context) {
        return getPrefs(context).getString(PREFS_KEY_REFERRAL_CODE, "");
    }

    public static String getReferralUrl(Context context) {
        return getPrefs(context).getString(PREFS_KEY_REFERRAL_SHARE_URL, "");
    }

    public static void setInitialDataSyncDone(Context context) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_INITIAL_DATA_SYNC_DONE, true).apply();
    }

    /**
     * Stays false until setInitialDataSyncDone runs, and reads false again after clear.
     */
    public static boolean isInitialDataSyncDone(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_INITIAL_DATA_SYNC_DONE, false);
    }

    /**
     * Defaults to true, unlike the other flags here, so notifications count as on until
     * setNotificationEnabled(false) is stored.
     */
    public static boolean isNotificationEnabled(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_NOTIFICATION_ENABLED, true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_NOTIFICATION_ENABLED, enabled).apply();
    }

    public static boolean hasContactsPermissionBeenRequested(Context context) {
        return getPrefs(context).getBoolean(PREFS_KEY_CONTACTS_PERMISSION_REQUESTED, false);
    }

    public static void setContactsPermissionRequested(Context context, boolean requested) {
        getPrefs(context).edit().putBoolean(PREFS_KEY_CONTACTS_PERMISSION_REQUESTED, requested).apply();
    }

    public static void setDeviceId(Context context, String deviceId) {
        getPrefs(context).edit().putString(PREF_KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * Empty string when no device id has been stored.
     */
    public static String getDeviceId(Context context) {
        return getPrefs(context).getString(PREF_KEY_DEVICE_ID, EMPTY_STRING);
    }

    public static void setConstantId(Context context, String constantId) {
        getPrefs(context).edit().putString(PREF_KEY_CONSTANT_ID, constantId).apply();
    }

    public static String getConstantId(Context context) {
        return getPrefs(context).getString(PREF_KEY_CONSTANT_ID, EMPTY_STRING);
    }


    /**
     * Returns -1 while no count has been stored.
     */
    public static int getTotalOffersCount(Context context) {
        return getPrefs(context).getInt(PREFS_KEY_TOTAL_OFFERS_COUNT, -1);
    }

    public static void setTotalOffersCount(Context context, int totalOffersCount) {
        getPrefs(context).edit().putInt(PREFS_KEY_TOTAL_OFFERS_COUNT, totalOffersCount).apply();
    }

    /**
     * Uses a new Gson rather than Common's shared instance, and writes to this class's file under
     * PREF_KEY_SHORTCUT_CREATED.
     */
    public static void setShortcutCreatedMap(Context context, HashMap<String, Integer> shortCutCountMap){
        getPrefs(context).edit().putString(PREF_KEY_SHORTCUT_CREATED, new Gson().toJson(shortCutCountMap)).apply();
    }

    /**
     * Reads the shortcut map from the separate app preferences file, under a key spelled with a
     * space rather than this class's key. Returns null when the Validate.notNullNonEmpty guard
     * rejects the stored string.
     */
    @Nullable
    public static HashMap<String, Integer> getShortcutCreatedMapFromWelraroApp(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("WELRARO_APP_PREFERENCES", Context.MODE_PRIVATE);
        String shortcutCreatedString = sharedPreferences.getString("shortcut created", null);
        if (Validate.notNullNonEmpty(shortcutCreatedString)){
            // The TypeToken keeps the HashMap<String, Integer> type arguments that a class literal
            // would lose to erasure, so values decode as Integer.
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            return new Gson().fromJson(shortcutCreatedString, type);
        }
        return null;
    }

    @NonNull
    public static HashMap<String, Integer> getShortcutCreatedMap(Context context){
        // Reads this class's own copy, as written by setShortcutCreatedMap.
        String shortcutCreatedString = getPrefs(context).getString(PREF_KEY_SHORTCUT_CREATED, null);
        HashMap<String, Integer> shortcutCreatedMap;
        if (!Validate.notNullNonEmpty(shortcutCreatedString)){
            // Missing or empty data yields a new empty map, so callers can add entries to the
            // result without a null check.
            shortcutCreatedMap = new HashMap<>();
        } else{
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            // Uses the same TypeToken shape as the app-file reader, so both sources decode to the
            // same map type.
            shortcutCreatedMap = new Gson().fromJson(shortcutCreatedString, type);
        }
        return shortcutCreatedMap;
    }

    /**
     * Removes only the space-spelled shortcut key from the app preferences file and leaves its
     * other keys; afterwards getShortcutCreatedMapFromWelraroApp returns null.
     */
    public static void clearShortcutCreatedMapFromWelraroApp(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("WELRARO_APP_PREFERENCES", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("shortcut created").apply();
    }
}
