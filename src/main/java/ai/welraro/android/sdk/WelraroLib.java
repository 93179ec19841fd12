package ai.welraro.android.sdk;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.api.model.WalletDetails;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.data.local.ReminderDao;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatActivity;
import ai.welraro.android.sdk.messaging.MessagingActivity;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.reminder.AlarmSchedulerApi;
import ai.welraro.android.sdk.reminder.ReminderAlarmScheduler;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.SyncManager;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Patterns;

import com.clevertap.android.sdk.CleverTapAPI;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class WelraroLib.
 *
 * <p>
 * This is entry point for the Welraro SDK.
 * It must be initialized properly before using any part of the library
 * <p>
 * Must be initialized on UI thread
 */
@SuppressWarnings("PointlessBooleanExpression")
@Keep
public final class WelraroLib {

    private static final String TAG = "WelraroLib";

    public static final int RECHARGE = 0;

    public static final int DTH = 1;

    public static final int ELECTRICITY = 2;

    public static final int POSTPAID = 3;

    public static final int RUN_ENVIRONMENT_STAGING = 0;

    public static final int RUN_ENVIRONMENT_PRODUCTION = 1;

    /**
     *
     * Use this when using custom Android Manifest meta-data to set the Welraro server url.
     * The meta-data is only used if no url was set programmatically.
     * For overriding please use baseUrl field of the {@link InitData} class
     *
     * @see #init(InitData)
     * @see InitData
     *
     */
    public static final String META_DATA_PROPERTY_BASE_URL
            = "ai.welraro.android.sdk.BaseUrl";

    /**
     *
     * Use this when using custom Android Manifest meta-data to set the Welraro client id.
     * The meta-data is only used if no client id was set programmatically.
     * For overriding please use clientId field of the {@link InitData} class
     *
     * @see #init(InitData)
     * @see InitData
     *
     */
    public static final String META_DATA_PROPERTY_CLIENT_ID
            = "ai.welraro.android.sdk.ClientId";

    /**
     * Use this when using custom Android Manifest meta-data to set the Welraro Api Key.
     * The meta-data is only used if no api key was set programmatically.
     * For overriding please use apiKey field of the {@link InitData} class
     *
     * @see #init(InitData)
     * @see InitData
     *
     */
    public static final String META_DATA_PROPERTY_API_KEY
            = "ai.welraro.android.sdk.ApiKey";

    /**
     * Use this when using custom Android Manifest meta-data to set the Welraro Notification small Icon.
     * The meta-data is only used if no small icon was set programmatically.
     * For overriding please use notificationIconSmall field of the {@link InitData} class
     *
     * @see #init(InitData)
     * @see InitData
     *
     */
    public static final String META_DATA_PROPERTY_NOTIFICATION_ICON_SMALL
            = "ai.welraro.android.sdk.NotificationIconSmall";

    /**
     * Use this when using custom Android Manifest meta-data to set the Welraro Notification large icon.
     * The meta-data is only used if no large icon was set programmatically.
     * For overriding please use notificationIconLarge field of the {@link InitData} class
     *
     * @see #init(InitData)
     * @see InitData
     *
     */
    public static final String META_DATA_PROPERTY_NOTIFICATION_ICON_LARGE
            = "ai.welraro.android.sdk.NotificationIconLarge";
    /**
     * {@code INTENT_FILTER_ACTION_WALLET_BALANCE} is an intent filter action.
     * <p>
     * It's a local broadcast {@link android.support.v4.content.LocalBroadcastManager}. Registering
     * {@link android.content.BroadcastReceiver} to this intent filter actions the system
     * to dispatch this intent to your {@link android.content.BroadcastReceiver}
     * </p>
     *
     * <p>This intent is fired when ever wallet balance updates</p>
     */
    public static final String INTENT_FILTER_ACTION_WALLET_BALANCE
            = "intent_filter_action_wallet_update";

    /**
     * {@code INTENT_FILTER_ACTION_WALLET_DOWN} is an intent filter action.
     * <p>
     * It's a local broadcast {@link android.support.v4.content.LocalBroadcastManager}.
     * Registering {@link android.content.BroadcastReceiver} to this intent filter actions
     * the system to dispatch this intent to your {@link android.content.BroadcastReceiver}.
     * </p>
     * <p>This intent is fired when we come to know that smart wallet is down.</p>
     */
    public static final String INTENT_FILTER_ACTION_WALLET_DOWN
            = "intent_filter_action_wallet_down";

    /**
     * {@code INTENT_FILTER_ACTION_OFFERS_COUNT} intent is fired if the count of unredeemed offers changes.
     * To get last updated count check {@link WelraroLib#getTotalOffersCount}
     * <p>
     * It's a local broadcast {@link android.support.v4.content.LocalBroadcastManager}. Registering
     * {@link android.content.BroadcastReceiver} to this intent filter causes
     * the system to dispatch this intent to your {@link android.content.BroadcastReceiver}
     * </p>
     */
    public static final String INTENT_FILTER_ACTION_OFFERS_COUNT
            = "intent_filter_action_offers_count";

    private static AnalyticsCallback analyticsCallback;
    private static UserPersonaAnalyticCallback userPersonaAnalyticCallback;

    private static Class clientMainActivityClass;
    private static Class<? extends MessagingActivity> clientMessagingActivityClass;

    private static Map<String, Integer> viaNameToDrawableResMap;

    private static boolean initialized = false;

    private static int runEnvironment = RUN_ENVIRONMENT_PRODUCTION;

    private static PackageInfo appPackageInfo;

    private static final String ERROR_MSG_LIB_NOT_INIT = "Please initialize library before utilizing any Welraro functionality";

    /**
     * Instantiates a new welraro lib.
     */
    private WelraroLib() {
    }

    /**
     * Call this method to initialize Welraro SDK. Must be called on UI thread
     *
     * <p>
     * This must be called at least once before utilizing any Welraro functionality
     * <p>
     * Only first call gets effect.
     * <p>
     * Any other subsequent calls will have no effect to library
     *
     * @param initData The data class object encapsulating data required to initialize Welraro SDK
     * @throws RuntimeException if the application context is null
     * @See InitData
     */
    @MainThread
    public static synchronized void init(@NonNull InitData initData) {
        // Only the first call takes effect, and the flag is set only after every step below has
        // finished. If a step throws, the library stays uninitialized and a later call runs the
        // whole sequence again.
        if (initialized == false) {
            // This checks initData itself, not the application it holds. A null application is
            // only caught later, when it is first used.
            Validate.notNull(initData, "application");

            // The programmatic values are stored first. The manifest meta-data lookup further down
            // fills only the fields that are still null or -1, so it must run after this chain or
            // it would be overwritten.
            Common.getInstance()
                    .setApplicationContext(initData.getApplication())
                    .setGson(WelraroUtils.buildGson())
                    .setNotificationIconLarge(initData.getNotificationIconLarge())
                    .setNotificationIconSmall(initData.getNotificationIconSmall())
                    .setBaseUrl(initData.getBaseUrl())
                    .setClientId(initData.getClientId())
                    .setApiKey(initData.getApiKey())
                    .setDebugEnabled(initData.isDebugEnabled())
                    .setNotificationSound(initData.getNotificationSound());
            clientMainActivityClass = initData.getClientMainActivityClass();

            // The list is optional. An entry that implements both CabApi and PaymentApi is
            // registered as both. A later entry of the same kind replaces an earlier one.
            if (initData.getApiOptionsList() != null) {
                for (ApiOptions apiOption : initData.getApiOptionsList()) {
                    if (apiOption instanceof CabApi) {
                        WelraroSingleton.INSTANCE.setCabApi((CabApi) apiOption);
                    }
                    if (apiOption instanceof PaymentApi) {
                        WelraroSingleton.INSTANCE.setPaymentApi((PaymentApi) apiOption);
                    }
                }
            }

            Application application = initData.getApplication();
            // Logout clears initialized, so this runs again on the next init: the earlier
            // registrations are removed first, so AppManager2 is never registered twice.
            application.unregisterComponentCallbacks(AppManager2.getInstance());
            application.unregisterActivityLifecycleCallbacks(AppManager2.getInstance());
            application.registerComponentCallbacks(AppManager2.getInstance());
            application.registerActivityLifecycleCallbacks(AppManager2.getInstance());

            // This must follow the Common setters, because it only fills values the setters left
            // unset.
            initValuesFromMetadataIfRequired(initData.getApplication());

            // The database helper has to exist before isUserLoggedIn and the getInstance call
            // below use the database.
            WelraroDatabaseHelper.init(initData.getApplication());
            // isUserLoggedIn() would always return false here, because initialized is still false
            // at this point, so the stored user id and user are checked directly.
            if (!PrefUtils.getUserId(initData.getApplication()).isEmpty()
                    && PrefUtils.getUser(initData.getApplication()) != null) {
                ImageLoader.downloadTaskboxIcons(initData.getApplication());
            } else {
                // The path is resolved by name without opening the database, so a missing file is
                // not created just by checking for it.
                String databasePath = initData.getApplication().getDatabasePath("WelraroDB").getPath();
                File databaseFile = new File(databasePath);
                if (databaseFile.exists() && !databaseFile.isDirectory()) {
                    WelraroDatabaseHelper dbHelper = WelraroDatabaseHelper.getInstance();
                    // Opening a writable database makes the helper run any pending upgrade, so
                    // getVersion() reports the version actually stored in the file.
                    dbHelper.getWritableDatabase();
                    // recreate the tables of an existing database at version 14
                    if (dbHelper.getVersion() == 14) {
                        // The tables are dropped and then rebuilt through onCreate, so the schema
                        // matches what the helper defines rather than being left empty.
                        dbHelper.dropAllTables();
                        dbHelper.onCreate(dbHelper.getReadableDatabase());
                    }
                }
            }
            SignUpUtils.fetchAdvertisingId(initData.getApplication());
            // Level 1 turns CleverTap debug output on and 0 turns it off. This mirrors the debug
            // flag, as setDebugEnabled does.
            CleverTapAPI.setDebugLevel(Common.getInstance().isDebugEnabled() ? 1 : 0);
            BusinessStore.cacheAllBusinesses();
            // Set last, so every getter that checks initialized only sees a fully configured
            // library.
            initialized = true;
        }

    }

    /**
     * Call this method to do initial priming or in other words,
     * to sync couple of businesses FORM and TASK that will be used a lot by user right after
     * successful SignUp call
     * <p>If a user is already logged in or the initial sync is already done,
     * this just reports success</p>
     *
     * @param businessCallback callback to give success or failure result async
     */
    public static void performInitialDataSync(final Callback<Boolean> businessCallback) {
        // A null callback is allowed here, but only in the not-initialized branch. Both later
        // paths call businessCallback without checking for null.
        if (!initialized) {
            if (businessCallback != null) {
                businessCallback.failure(new WelraroException(0, ERROR_MSG_LIB_NOT_INIT));
            }
        } else {
            final long startTime = System.currentTimeMillis();
            // The sync runs once per install and only while no user is logged in. Once the
            // preference is set, later calls report success straight away.
            if (!isUserLoggedIn() && !PrefUtils.isInitialDataSyncDone(Common.getInstance().getAppContext())) {
                SyncManager.syncAll(new AsyncListener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // The response is cast to Boolean, so SyncManager must
                                            // deliver a Boolean, or this throws
                                            // ClassCastException.
                                            notifySyncComplete((Boolean) response);
                                        }

                                        public void notifySyncComplete(Boolean response) {
                                            if (isDebugEnabled()) {
                                                // Elapsed milliseconds divided by 1000.0f, for
                                                // example 2500 ms is logged as "2.5sec".
                                                String sync_time = "Success:\n" + (System.currentTimeMillis() - startTime) / 1000.0f + "sec";
                                                Log.d(TAG, "Sync time: " + sync_time);
                                            }
                                            // The flag is written whatever value the sync
                                            // returned, and success is always reported as true.
                                            PrefUtils.setInitialDataSyncDone(Common.getInstance().getAppContext());
                                            businessCallback.success(true);
                                        }

                                        @Override
                                        public void onError(WelraroException e) {
                                            // The done flag is not set on error, so the next call
                                            // retries the sync.
                                            AnalyticUtils.logException(e);
                                            businessCallback.failure(e);
                                        }
                                    },
                        SyncManager.SyncType.BUSINESS,
                        SyncManager.SyncType.FORM,
                        SyncManager.SyncType.TASK);
            } else {
                // Covers a logged-in user or a sync that is already done. Here, too,
                // businessCallback must not be null.
                businessCallback.success(true);
            }
        }
    }

    /**
     * Initialize values from meta-data if not already initialized programatically from
     * {@link WelraroLib#init(InitData)} method
     *
     * @param application the application to extract meta-data from
     * @see #init(InitData)
     */
    private static void initValuesFromMetadataIfRequired(Context application) {
        ApplicationInfo ai;
        try {
            // Any lookup failure, including a RuntimeException from the package manager, silently
            // leaves the values unset.
            ai = application.getPackageManager().getApplicationInfo(application.getPackageName()
                    , PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return;
        }

        if (ai != null && ai.metaData != null) {
            Common lib = Common.getInstance();

            // Each string value in the manifest is read as a resource id through getInt and then
            // resolved with getString. A missing key returns 0 and is skipped.
            if (lib.getClientId() == null && ai.metaData.getInt(META_DATA_PROPERTY_CLIENT_ID) != 0) {
                lib.setClientId(application.getString(ai.metaData.getInt(META_DATA_PROPERTY_CLIENT_ID)));
            }
            if (lib.getBaseUrl() == null && ai.metaData.getInt(META_DATA_PROPERTY_BASE_URL) != 0) {
                lib.setBaseUrl(application.getString(ai.metaData.getInt(META_DATA_PROPERTY_BASE_URL)));
            }
            if (lib.getApiKey() == null && ai.metaData.getInt(META_DATA_PROPERTY_API_KEY) != 0) {
                lib.setApiKey(application.getString(ai.metaData.getInt(META_DATA_PROPERTY_API_KEY)));
            }

            // -1 means no icon was set programmatically. A missing meta-data key keeps it at -1.
            if (lib.getNotificationIconSmall() == -1) {
                lib.setNotificationIconSmall(ai.metaData.getInt(META_DATA_PROPERTY_NOTIFICATION_ICON_SMALL, -1));
            }

            if (lib.getNotificationIconLarge() == -1) {
                lib.setNotificationIconLarge(ai.metaData.getInt(META_DATA_PROPERTY_NOTIFICATION_ICON_LARGE, -1));
            }

        }
    }

    /**
     * Check weather Welraro SDK is initialized properly or not.
     *
     * @return true if initialized successfully else false
     * @see #init(InitData)
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Gets the base url of server that was provided during {@link #init(InitData)} call.
     *
     * @return The base url to be used for all the server API requests
     */
    @Nullable
    public static String getBaseUrl() {
        return Common.getInstance().getBaseUrl();
    }

    /**
     * Gets the API key provided during {@link #init(InitData)} call.
     *
     * @return The API key to be used for all the server API requests
     */
    @Nullable
    public static String getApiKey() {
        return Common.getInstance().getApiKey();
    }

    /**
     * Gets the client id  provided during {@link #init(InitData)} call.
     *
     * @return The client id
     */
    @Nullable
    public static String getClientId() {
        return Common.getInstance().getClientId();
    }

    /**
     * Checks whether debugging is enabled or not
     *
     * @return true if debugging enabled
     */
    public static boolean isDebugEnabled() {
        return Common.getInstance().isDebugEnabled();
    }

    /**
     * Enable/disable debugging of library, including the CleverTap debug level
     *
     * @param debugEnabled true if want to enable debugging logs
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        Common.getInstance().setDebugEnabled(debugEnabled);
        CleverTapAPI.setDebugLevel(debugEnabled ? 1 : 0);
    }

    /**
     * Gets the application context.
     *
     * @return The application context that was provided during {@link #init(InitData)} call
     */
    public static Context getAppContext() {
        Validate.libInitialized();
        return Common.getInstance().getAppContext();
    }

    /**
     * Retrieve the run environment of Welraro lib
     * which decide weather all the requests you want to make is for staging or prod
     *
     * @return the run environment
     */
    @RunEnvironment
    public static int getRunEnvironment() {
        return runEnvironment;
    }

    /**
     * Set the run environment of Welraro lib
     * which decide weather all the requests you want to make is for staging or prod
     *
     * @param runEnvironment the environment to set
     */
    public static void setRunEnvironment(@RunEnvironment int runEnvironment) {
        WelraroLib.runEnvironment = runEnvironment;
    }

    /**
     * Registers supplied device token to push messages with Welraro server
     *
     * @param deviceToken the push device token
     */
    public static void setDeviceToken(@NonNull Context context, @NonNull String deviceToken) {
        SignUpUtils.registerDeviceToken(context.getApplicationContext(), deviceToken);
    }

    /**
     * Check if user is already logged in via any previous call to {@link #signUp(SignUpData, Callback)}
     * <p>Returns false if {@link WelraroLib#init(InitData)} has not been called</p>
     *
     * @return true if a user id is stored and a user is cached
     */
    public static boolean isUserLoggedIn() {
        // Short-circuit order matters. Common's context is only touched once initialized is true,
        // and a stored user id still needs a cached User to count as logged in.
        return (initialized &&
                !PrefUtils.getUserId(Common.getInstance().getAppContext()).isEmpty() &&
                WelraroCache.INSTANCE.getUser() != null);
    }

    /**
     * Gets the crated user via {@link #signUp}
     * <blockquote>
     * Please note that if user HAS NOT login once you will get null value
     * </blockquote>
     *
     * @return returns logged in user or null
     */
    @Nullable
    public static User getUser() {
        // Returns null before init, even if a user is cached.
        return initialized ? WelraroCache.INSTANCE.getUser() : null;
    }

    /**
     * Call this method to update user
     *
     * @param user           Updated user object
     * @param updateCallback callback to give success or failure result async
     * @see SignUpRequests#updateUser
     */
    public static void updateUser(User user, @Nullable Callback<User> updateCallback) {
        if (!isInitialized()) {
            if (updateCallback != null) {
                updateCallback.failure(new WelraroException(0, ERROR_MSG_LIB_NOT_INIT));
            }
        } else {
            // Without a cached user the failure is reported and no update is sent.
            if (WelraroCache.INSTANCE.getUser() == null) {
                if (updateCallback != null) {
                    updateCallback.failure(new WelraroException("User has been not created once! Please sign up first to create user"));
                }
                return;
            }

            SignUpRequests.updateUser(getAppContext(), user, updateCallback);
        }
    }

    /**
     * Tells server to clear all the session and data related to current logged in user.
     * <p>On success all session related data is cleared locally as well</p>
     *
     * @param logoutCallback the Callback to deliver server's result async
     */
    public static void logout(final Callback<Boolean> logoutCallback) {
        // The logout callback is used unchecked on both paths, so it must not be null.
        SignUpRequests.sendActiveStatus(new Callback<Boolean>() {
            @Override
            public void success(Boolean response) {
                clearSessionOnLogout(response);
            }

            @Override
            public void failure(WelraroException exception) {
                logoutCallback.failure(exception);
            }

            void clearSessionOnLogout(Boolean response) {
                // Throws if logout completes after the library stopped being initialized.
                Validate.libInitialized();

                AlarmSchedulerApi alarmScheduler = ReminderAlarmScheduler.getAlarmScheduler();
                // Alarms are cancelled before the database is cleared, since the reminder ids are
                // read from it. Each id is narrowed to int to use as the alarm request code.
                List<Reminder> callReminders = ReminderDao.getInstance().getCallReminders();
                for (Reminder res : callReminders) {
                    alarmScheduler.cancel(Common.getInstance().getAppContext(), (int) res.getId());
                }

                // Local state is wiped only after the server confirms. On failure nothing is
                // cleared. The response value is ignored.
                PrefUtils.clear(Common.getInstance().getAppContext());
                WelraroDatabaseHelper.getInstance().clearAllTables();

                NotificationManager manager = (NotificationManager)
                        Common.getInstance().getAppContext()
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();

                MqttConnection.getInstance(Common.getInstance().getAppContext()).disconnect();

                PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
                if (paymentApi != null) {
                    paymentApi.logout(Common.getInstance().getAppContext());
                }

                WelraroCache.INSTANCE.clearAll();
                WelraroSingleton.INSTANCE.clearAll();
                ChatHelper.notifyUnreadCount();

                // Logout un-initializes the library. init(InitData) must be called again before
                // signUp or any other guarded call.
                initialized = false;

                logoutCallback.success(true);
            }
        });
    }

    /**
     * Check if current logged in user has created wallet
     * <p>If the library is not initialized this method will always return false.</p>
     *
     * @return true if user already created a wallet
     */
    public static boolean isWalletCreated() {
        // Before init this is always false, without touching preferences.
        return initialized && PrefUtils.isWalletCreated(Common.getInstance().getAppContext());
    }

    /**
     * Check if wallet information is available
     *
     * @return true if wallet information is available
     */
    public static boolean isWalletInformationAvailable() {
        WalletDetails details = WelraroCache.INSTANCE.getWalletDetails();
        return details != null && details.getBalance() != null;
    }

    /**
     * Get the available wallet balance for current logged in user
     *
     * @return wallet balance if available else -1
     * @see #isWalletInformationAvailable
     * @see #isWalletCreated
     */
    public static float getWalletBalance() {
        WalletDetails details = WelraroCache.INSTANCE.getWalletDetails();
        // -1 doubles as "unknown", covering both missing details and a down wallet. Use
        // isWalletInformationAvailable to tell the cases apart.
        return (details != null && details.getBalance() != null) ? details.getBalance() : -1;
    }

    /**
     * Check if Welraro Smart wallet is down which means,
     * wallet is temporarily unavailable
     *
     * @return true if smart wallet is down
     */
    public static boolean isSmartWalletDown() {
        WalletDetails details = WelraroCache.INSTANCE.getWalletDetails();
        // balance will be null only when wallet is down
        return details != null && details.getBalance() == null;
    }

    /**
     * Call this to create user session with Welraro.
     * <p>Must be called in {@link #isInitialized()} state and before calling other libraries methods</p>
     * <p>If a user id is already stored, the existing user is loaded instead</p>
     * <p>Must be called on UI thread</p>
     *
     * @param userCallback the Callback to deliver server's result async
     * @param signUpData   the signup data {@link SignUpData}
     */
    @MainThread
    public static void signUp(@NonNull SignUpData signUpData,
                              @NonNull Callback<User> userCallback) {
        // userCallback is used here before the null check further down.
        if (!initialized) {
            userCallback.failure(new WelraroException(0, ERROR_MSG_LIB_NOT_INIT));
            return;
        }

        // An existing stored user id wins. signUpData is then ignored and not validated.
        if (!PrefUtils.getUserId(Common.getInstance().getAppContext()).isEmpty()) {
            SignUpUtils.loadUser(Common.getInstance().getAppContext(), userCallback);
            return;
        }
        Validate.notNull(signUpData, "SignUpData");
        Validate.notNull(userCallback, "userCallback");

        // A copy is validated and sent, so later changes to the caller's object do not affect this
        // sign-up.
        SignUpData data = new SignUpData.Builder(signUpData).build();

        // The auth type is read from the caller's object, but the email from the copy. Only the
        // "otp" flow requires a valid email.
        if ("otp".equals(signUpData.authType)
                && !Patterns.EMAIL_ADDRESS.matcher(data.userEmail).matches()) {
            // Error code 4 marks an invalid email. 0 is used for the not-initialized case.
            userCallback.failure(new WelraroException(4,
                    "User's email is invalid please validate user email before calling signUp"));

        } else {
            SignUpUtils.signUp(data, userCallback);
        }

    }

    @Nullable
    public static PackageInfo getAppPackageInfo() {
        if (!initialized) {
            return null;
        }

        // The package info is cached after the first successful lookup. On failure it stays null
        // and the lookup is retried on the next call.
        if (appPackageInfo == null) {
            String packageName = Common.getInstance().getAppContext().getPackageName();
            try {
                appPackageInfo = Common.getInstance().getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return appPackageInfo;
    }

    public static AnalyticsCallback getAnalyticsCallback() {
        return analyticsCallback;
    }

    public static void setAnalyticsCallback(AnalyticsCallback analyticsCallback) {
        WelraroLib.analyticsCallback = analyticsCallback;
    }

    public static UserPersonaAnalyticCallback getUserPersonaAnalyticCallback() {
        return userPersonaAnalyticCallback;
    }

    public static void setUserPersonaAnalyticCallback(UserPersonaAnalyticCallback userPersonaAnalyticCallback) {
        WelraroLib.userPersonaAnalyticCallback = userPersonaAnalyticCallback;
    }

    public static Class getClientMainActivityClass() {
        return clientMainActivityClass;
    }

    public static Class<? extends MessagingActivity> getMessagingActivityClass() {
        // When no custom class is set, this falls back to ChatActivity.
        return clientMessagingActivityClass != null ?
                clientMessagingActivityClass : ChatActivity.class;
    }

    public static boolean isNotificationEnabled() {
        return initialized && PrefUtils.isNotificationEnabled(Common.getInstance().getAppContext());
    }

    public static void setNotificationEnabled(boolean notificationEnabled) {
        // Calls made before init are dropped, not queued.
        if (initialized) {
            PrefUtils.setNotificationEnabled(Common.getInstance().getAppContext(),
                    notificationEnabled);
        }
    }

    public static void setClientMessagingActivityClass(
            Class<? extends MessagingActivity> clientMessagingActivityClass
    ) {
        WelraroLib.clientMessagingActivityClass = clientMessagingActivityClass;
    }

    public static void setNotificationSmallIconForBusiness(
            @NonNull String viaName, @DrawableRes int smallIconResId) {
        // The map is created lazily on first registration. A later call for the same via name
        // replaces its icon.
        if (viaNameToDrawableResMap == null) {
            viaNameToDrawableResMap = new HashMap<>();
        }
        viaNameToDrawableResMap.put(viaName, smallIconResId);

    }

    /**
     * Gets dynamic notification small icon for supplied via associated with the business
     * <p>Please call {@link #setNotificationSmallIconForBusiness} prior to calling this</p>
     *
     * @param businessViaName via of the business
     * @return the notification small icon to use
     */
    @DrawableRes
    public static Integer getNotificationSmallIconForBusiness(@NonNull String businessViaName) {
        // Returns null both before any registration and for an unknown via name, so callers must
        // not unbox the result blindly.
        return viaNameToDrawableResMap != null
                ? viaNameToDrawableResMap.get(businessViaName)
                : null;
    }

    public static String getVersion() {
        return "3.3.601_93261";
    }

    public static int getTotalOffersCount() {
        // Throws through getAppContext if the library is not initialized.
        return WelraroCache.INSTANCE.getTotalOfferCount(getAppContext());
    }


    /**
     * Constants representing various environments of Welraro lib
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            RUN_ENVIRONMENT_STAGING,
            RUN_ENVIRONMENT_PRODUCTION
    })
    @Keep
    public @interface RunEnvironment {
    }

    /**
     * Constants representing various bill payment types using Welraro lib
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            RECHARGE,
            DTH,
            ELECTRICITY,
            POSTPAID
    })
    @Keep
    public @interface BillPaymentType {
    }
}
