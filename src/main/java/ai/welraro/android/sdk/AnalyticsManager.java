package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import in.til.android.data.dmp.DMPIntegration;
import in.til.core.TilSDK;
import in.til.core.integrations.TILInterface;
import in.til.core.integrations.TILSDKExceptionDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Unified analytic class for sending events and users data to supported analytic SDKs.
 */
@Keep
public final class AnalyticsManager {
  private AnalyticsManager() {
    // Prevent instantiation
  }

  /**
   * Returns null when CleverTap cannot be obtained because of missing permissions or metadata; the
   * failure is only logged, so every caller must null-check the result.
   */
  static CleverTapAPI getCleverTap(Context context) {
    CleverTapAPI cleverTapAPI = null;
    try {
      cleverTapAPI = CleverTapAPI.getInstance(context);
    } catch (CleverTapPermissionsNotSatisfied | CleverTapMetaDataNotFoundException e) {
      AnalyticUtils.logException(e);
    }
    return cleverTapAPI;
  }

  public static void fireDmpEvent(String eventName, String event) {
    getTilSDK().dmpEvent(eventName, event, new TILInterface() {
      @Override
      public void onSdkFailure(TILSDKExceptionDto tilsdkExceptionDto) {
        AnalyticUtils.logException(new WelraroException("TILSDKExceptionDto: " + tilsdkExceptionDto.message));
      }
    });
  }

  /**
   * Lazily builds the TilSDK with the "tildmp" integration enabled, turns DMP on and stores it in
   * WelraroSingleton so later calls reuse the same instance. The check and the store are not
   * synchronized.
   */
  private static TilSDK getTilSDK() {
    TilSDK tilSDK = WelraroSingleton.INSTANCE.getTilSDK();
    if (tilSDK == null) {
      HashMap<String, HashMap<String, String>> integrationConfig = new HashMap<>();
      HashMap<String, String> dmpEnabledOptions = new HashMap<>();
      dmpEnabledOptions.put("enabled", "true");
      integrationConfig.put("tildmp", dmpEnabledOptions);
      Context context = WelraroLib.getAppContext();
      tilSDK = new TilSDK.Builder(context).use(DMPIntegration.FACTORY).build(integrationConfig);
      // DMP is enabled once, right after the build; failures reach only the logger and never the
      // caller.
      tilSDK.dmpEnable(context, new TILInterface() {
        @Override
        public void onSdkFailure(TILSDKExceptionDto tilsdkExceptionDto) {
          AnalyticUtils.logException(new WelraroException("TILSDKExceptionDto: " + tilsdkExceptionDto.message));
        }
      });
      // The instance is stored only after dmpEnable was called, so a cached instance always has
      // DMP enabled.
      WelraroSingleton.INSTANCE.setTilSDK(tilSDK);
    }
    return tilSDK;
  }

  /**
   * Set key-value pair as user details.
   *
   * @param key   key of field being set.
   * @param value value of field is non-null.
   */
  public static void setUserDetail(@NonNull String key, @NonNull Object value) {
    Map<String, Object> userDetails = new HashMap<>();
    userDetails.put(key, value);
    setUserDetail(userDetails);
  }

  /**
   * Populate user details for clever tap analytics. The parameter attrs should be field names (String) and their values.
   *
   * @param attrs Map of key-value pairs to be sent.
   */
  static void setUserDetail(Map<String, Object> attrs) {
    CleverTapAPI cleverTapAPI = getCleverTap(WelraroLib.getAppContext());
    if (cleverTapAPI != null) {
      cleverTapAPI.profile.push(attrs);
    }
  }

  /**
   * Proxy method for pushing an event to CleverTap
   * Sends an event with a name and an optional HashMap of event properties
   *
   * @param eventName    A custom event name.
   * @param eventActions A HashMap of event related properties.
   */
  public static void sendEvent(@NonNull String eventName, @Nullable Map<String, Object> eventActions) {
    if (WelraroLib.isInitialized()) {
      CleverTapAPI cleverTapAPI = getCleverTap(WelraroLib.getAppContext());
      AnalyticsCallback callback = WelraroLib.getAnalyticsCallback();
      if (cleverTapAPI != null) {
        // A null map is replaced so that the version attributes can always be attached.
        if (eventActions == null) {
          eventActions = new HashMap<>();
        }
        PackageInfo info = WelraroLib.getAppPackageInfo();
        if (info != null) {
          // This writes into the caller's map, so the caller sees the added version keys after the
          // call.
          eventActions.put("App_Version_When_Fired", info.versionName);
        }
        eventActions.put("Sdk_Version_When_Fired", WelraroLib.getVersion());
        cleverTapAPI.event.push(eventName, eventActions);
        if (callback != null) callback.logEvent(eventName, eventActions);
      }
    }
  }

  /**
   * Push notification details to clever tap
   *
   * @param extras Extras related to the notification
   */
  public static void sendNotificationDetails(Bundle extras) {
    CleverTapAPI cleverTapAPI = getCleverTap(WelraroLib.getAppContext());
    if (cleverTapAPI != null) {
      cleverTapAPI.event.pushNotificationEvent(extras);
    }
  }
}
