/*
 * Drives analytics, MQTT and sync work from the app's activity lifecycle and memory callbacks. One
 * eagerly created instance keeps a weak reference to the last resumed activity and two flags. The
 * first flag makes user details and resources go out once, on the first activity created after the
 * library is initialized. The second pairs onTrimMemory with onActivityStarted. Hiding the UI
 * marks the user offline and, if MQTT is connected, schedules MqttCheckService ten minutes ahead.
 * The next start cancels that alarm, marks the user online, reconnects MQTT and starts the syncs.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatService;
import ai.welraro.android.sdk.mqtt.MqttCheckService;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.sync.SyncManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

class AppManager2 implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private static AppManager2 instance = new AppManager2();
    /**
     * Held weakly so a finished activity can still be garbage collected; set in onActivityResumed
     * and read in onActivityPaused and onTrimMemory.
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Never reset here, so the block guarded by this flag runs once for the life of the singleton.
     */
    private boolean resourcesDownloaded = false;
    // Set when the app UI is hidden; the mqtt check runs again on the next onActivityStarted call
    boolean shouldCheckMqtt = true;

    private AppManager2() {
    }

    public static AppManager2 getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (WelraroLib.isInitialized()) {
            // Activities created before the library is initialized skip this block and leave the
            // flag false, so a later activity still sends the details.
            if (!resourcesDownloaded) {
                sendUserDetails(activity);
                ImageLoader.downloadResources(activity.getApplicationContext());
                resourcesDownloaded = true;
            }

            CleverTapAPI.setAppForeground(true);
            CleverTapAPI cleverTap = AnalyticsManager.getCleverTap(activity.getApplicationContext());
            if (cleverTap != null) {
                // Each CleverTap call has its own try, so a failure in the notification event does
                // not skip the deep link push; both errors are logged with a tag naming the call.
                try {
                    cleverTap.event.pushNotificationEvent(activity.getIntent().getExtras());
                } catch (Throwable t) {
                    final String message = "AppManager::onActivityCreated::cleverTap.event.pushNotificationEvent" + "\n" + t.getMessage();
                    Throwable error = new Throwable(message);
                    AnalyticUtils.logException(error);
                }
                try {
                    cleverTap.pushDeepLink(activity.getIntent().getData());
                } catch (Throwable t) {
                    final String message = "AppManager::onActivityCreated::cleverTap.pushDeepLink" + "\n" + t.getMessage();
                    Throwable error = new Throwable(message);
                    AnalyticUtils.logException(error);
                }
            }
        }
    }

    private void sendUserDetails(Activity activity) {
        User user = WelraroLib.getUser();
        Map<String, Object> properties = new HashMap<>();

        try {
            // getISO3Language throws MissingResourceException when the locale has no three-letter
            // code, and "n/a" is recorded instead.
            properties.put("User_Language_Code", Locale.getDefault().getISO3Language());
        } catch (MissingResourceException ex) {
            properties.put("User_Language_Code", "n/a");
        }

        if (user != null) {
            // Identity comes from the stored username, not the User object; phone is added only
            // when non-empty.
            properties.put("Identity", PrefUtils.getUsername(activity.getApplicationContext()));
            properties.put("Name", user.getName());
            String phone = user.getPhone();
            if (Validate.notNullNonEmpty(phone)) {
                properties.put("Phone", phone);
            }
        }

        try {
            PackageManager pm = activity.getPackageManager();
            // Records the installed Google Play services version; if that package is absent, the
            // exception is logged and "NA" is sent.
            PackageInfo packageInfo = pm.getPackageInfo("com.google.android.gms", 0);
            properties.put("PlayServices_Version", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ex) {
            AnalyticUtils.logException(ex);
            properties.put("PlayServices_Version", "NA");
        }
        AnalyticsManager.setUserDetail(properties);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The flag starts true and is cleared at once, so this block runs once per foreground
        // period until onTrimMemory with TRIM_MEMORY_UI_HIDDEN sets it again.
        if (WelraroLib.isInitialized() && WelraroLib.isUserLoggedIn() && shouldCheckMqtt) {
            shouldCheckMqtt = false;

            Intent mqttIntent = new Intent(activity.getApplicationContext(), MqttCheckService.class);
            // Same service intent and request code 101 as in onTrimMemory, so cancelling here
            // removes the check that was scheduled when the UI was hidden.
            PendingIntent pendingIntent = PendingIntent.getService(activity, 101, mqttIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);

            Location previousLocation = WelraroSingleton.INSTANCE.getUserLocation();
            if (previousLocation != null) {
                long timeSinceUpdate = System.currentTimeMillis() - previousLocation.getTime();
                // 1000 * 60 * 30 is 1,800,000 ms, that is 30 minutes; a fix 45 minutes old asks
                // for a refresh, and no stored location leaves the flag unchanged.
                if (timeSinceUpdate > 1000 * 60 * 30) {
                    WelraroSingleton.INSTANCE.setShouldRefreshLocation(true);
                }
            }

            WelraroSingleton.INSTANCE.setUserOnline(true);
            String mqttUrl = PrefUtils.getMqttUrl(activity);
            // Connects only if an MQTT URL was saved, which sign-up stores.
            if (Validate.notNullNonEmpty(mqttUrl)) {
                MqttConnection.getInstance(activity).connect(PrefUtils.getUsername(activity));
            }

            ChatService.syncUnreadMessages();

            // Sync data if user's session is valid
            SyncManager.syncAll(null, SyncManager.SyncType.BUSINESS, SyncManager.SyncType.FORM,
                    SyncManager.SyncType.TASK, SyncManager.SyncType.BANNER);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (WelraroLib.isInitialized()) {
            CleverTapAPI cleverTap = AnalyticsManager.getCleverTap(activity);
            if (cleverTap != null) {
                cleverTap.activityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause before any resume leaves currentActivity null and is ignored.
        if (WelraroLib.isInitialized() && currentActivity != null) {
            CleverTapAPI cleverTap = AnalyticsManager.getCleverTap(activity);
            if (cleverTap != null) {
                cleverTap.activityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onTrimMemory(int level) {
        if (WelraroLib.isInitialized() && WelraroLib.isUserLoggedIn()) {
            // Only the UI-hidden level acts; other trim levels leave all state as it is.
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                shouldCheckMqtt = true;
                WelraroSingleton.INSTANCE.setUserOnline(false);

                FlagCache.clear();

                if (currentActivity != null) {
                    try {
                        // get() can return null once the activity is collected, so each use is
                        // guarded and any exception is logged rather than thrown.
                        if (currentActivity.get() != null && MqttConnection.getInstance(currentActivity.get()).isConnected()) {
                            Intent mqttIntent = new Intent(currentActivity.get().getApplicationContext(), MqttCheckService.class);
                            PendingIntent pendingIntent = PendingIntent.getService(currentActivity.get(), 101, mqttIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                            // 1000 * 60 * 10 is 600,000 ms, so RTC_WAKEUP fires the check ten
                            // minutes after the UI is hidden, even if the device sleeps.
                            long futureInMillis = System.currentTimeMillis() + 1000 * 60 * 10;
                            AlarmManager alarmManager = (AlarmManager) currentActivity.get().getSystemService(Context.ALARM_SERVICE);
                            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
                        }
                    } catch (Exception e) {
                        AnalyticUtils.logException(e);
                    }

                    // The offline request is sent only while the activity is still referenced.
                    if (currentActivity.get() != null) SignUpRequests.sendOffline();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }
}
