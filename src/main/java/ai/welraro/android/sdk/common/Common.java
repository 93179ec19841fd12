package ai.welraro.android.sdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;

import com.google.gson.Gson;

@SuppressWarnings("unused")
public class Common
{
    /**
     * Holds the application context, so the static field does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static Common instance;

    private Context appContext;
    private boolean debugEnabled;
    @DrawableRes
    private int notificationIconSmall = -1;
    @DrawableRes
    private int notificationIconLarge = -1;
    @RawRes
    private int notificationSound = -1;
    private Gson gson;
    private String densityDpiString;

    private Common()
    {
    }

    @SuppressWarnings("WeakerAccess")
    public static Common getInstance()
    {
        // Lazy creation is not synchronized; two threads could each create an instance.
        if (instance == null)
            instance = new Common();
        return instance;
    }

    public String getClientId()
    {
        return getPrefs().getString("prefs_key_client_id", null);
    }

    /**
     * Saves client id
     *
     * @param clientId client's id registered with the dashboard.
     * @return returns instance of common
     */
    public Common setClientId(String clientId)
    {
        // Null values are ignored, so a stored client id can not be cleared through this setter.
        if (clientId != null)
            getPrefs().edit().putString("prefs_key_client_id", clientId).apply();

        return this;
    }

    public Context getAppContext()
    {
        return appContext;
    }

    public String getBaseUrl()
    {
        return getPrefs().getString("prefs_key_base_url", null);
    }

    public Common setBaseUrl(String baseUrl)
    {
        if (baseUrl != null)
            getPrefs().edit().putString("prefs_key_base_url", baseUrl).apply();

        return this;
    }

    public boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    /**
     * Use this function to enable debug mode
     *
     * @param debugEnabled flag to set debug mode on/off
     * @return returns instance of common
     */
    public Common setDebugEnabled(boolean debugEnabled)
    {
        this.debugEnabled = debugEnabled;
        return this;
    }

    public String getApiKey()
    {
        return getPrefs().getString("prefs_key_api_key", null);
    }

    /**
     * Saves api key
     *
     * @param apiKey Secret API Key provided at the time of integration
     */
    public Common setApiKey(String apiKey)
    {
        if (apiKey != null)
            getPrefs().edit().putString("prefs_key_api_key", apiKey).apply();
        return this;
    }

    public SharedPreferences getPrefs()
    {
        // appContext must be set through setApplicationContext before any preference call, or this
        // throws.
        return appContext.getSharedPreferences("WELRARO_PREFERENCES", Context.MODE_PRIVATE);
    }

    public String getUserId()
    {
        // Returns an empty string, not null, when no user is stored.
        return getPrefs().getString("USER_ID", "");
    }

    public Gson getGson()
    {
        return gson;
    }

    @SuppressWarnings("WeakerAccess")
    public Common setGson(Gson gson)
    {
        this.gson = gson;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public Common setApplicationContext(Context context)
    {
        appContext = context;
        return this;
    }

    /**
     * Used to provide the self icon for push notifications.
     * How self icon appears in push notifications:
     * <p>
     * -----------------------------------------------
     * |      (self icon)    notification title      |   --> Expanded view
     * |      notification sub-text                  |
     * -----------------------------------------------
     * <p>
     * -----------------------------------------------
     * |   (self icon)  notification title           |   --> Collapsed view
     * |-----------------------------------------------
     * <p>
     * If some valid drawable is passed then it is used as self icon in push notifications;
     * a value of -1 is ignored
     *
     * @param smallIconResId Drawable resource id of the self icon
     */
    public Common setNotificationIconSmall(@DrawableRes int smallIconResId)
    {
        // -1 means "not set" and leaves the previous icon in place.
        if (smallIconResId != -1)
            notificationIconSmall = smallIconResId;
        return this;
    }

    public int getNotificationIconSmall()
    {
        return notificationIconSmall;
    }

    /**
     * Used to provide the large self icon for push notifications.
     * How large self icon appears in push notifications:
     * <p>
     * ---------------------------------------------------
     * |      notification text                          |
     * | (large icon)                                    |
     * ---------------------------------------------------
     * <p>
     * If some valid drawable is passed then it is used as large self icon in push notifications;
     * a value of -1 is ignored
     *
     * @param largeIconResId Drawable resource id of the large self icon
     */
    public Common setNotificationIconLarge(@DrawableRes int largeIconResId)
    {
        if (largeIconResId != -1)
            notificationIconLarge = largeIconResId;
        return this;
    }

    public int getNotificationIconLarge()
    {
        return notificationIconLarge;
    }

    /**
     * Used to provide the sound to be played when a push notification is displayed to user.
     * <p>
     * If some valid sound resource id is passed then it is used as notification sound
     *
     * @param notificationSoundResId Resource id of the notification sound to be played
     */
    public Common setNotificationSound(@RawRes int notificationSoundResId)
    {
        if (notificationSoundResId != -1)
            notificationSound = notificationSoundResId;
        return this;
    }

    public int getNotificationSound()
    {
        return notificationSound;
    }

    public String getDensityDpiString()
    {
        // instance is never null once this method runs on it, so this branch does not return.
        if (instance == null)
        {
            // Special case for getting the default density dpi.
            return "xhdpi";
        }
        // Computed once and cached; a density not listed below leaves it null and it is computed
        // again on the next call.
        if (densityDpiString == null)
        {
            updateDensityDpiString(appContext);
        }
        return densityDpiString;
    }

    private void updateDensityDpiString(Context context)
    {
        switch (context.getResources().getDisplayMetrics().densityDpi)
        {
            case 120:
            case 160:
                densityDpiString = "mdpi";
                break;
            case 213:
            case 240:
                densityDpiString = "hdpi";
                break;
            case 280:
            case 320:
                densityDpiString = "xhdpi";
                break;
            case 360:
            case 400:
            case 420:
            case 480:
            case 560:
            case 640:
                densityDpiString = "xxhdpi";
                break;
        }
    }
}
