/*
 * Builds and sends signed user-update requests to User2Api. Parameter maps are assembled from
 * device, app, location and preference state, and a hash over their sorted keys and values is put
 * under "hash" just before sending. Sign-up and profile maps share buildBaseParams. sendOffline
 * and sendActiveStatus post a single flag. updateUser posts a profile through postSignedRequest
 * and, only after success, updates the cached user and the offers count. Every method here that
 * adds "hash" adds it last, because any entry put after the hash is computed is not covered by it.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.BaseApiResponse;
import ai.welraro.android.sdk.data.api.User2Api;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.sync.AsyncRunner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;

class SignUpRequests {
    static void sendOffline() {
        // Runs on AsyncRunner with no callback; execute() blocks inside the background task, and
        // the task returns true whatever the HTTP status is.
        AsyncRunner.executeCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                User2Api api = ServiceGenerator.createService(User2Api.class);
                Map<String, Object> params = new HashMap<>();
                params.put("online", false);
                // The hash covers only {"online": false}, since it is computed before "hash"
                // itself is put.
                params.put("hash", computeHash(params));
                api.updateUser2(params).execute();
                return true;
            }
        }, null);
    }

    static void sendActiveStatus(final Callback<Boolean> callback) {
        User2Api api = ServiceGenerator.createService(User2Api.class);
        Map<String, Object> params = new HashMap<>();
        params.put("active", false);
        params.put("hash", computeHash(params));
        // Runs when Retrofit delivers the async result; callback is used without a null check, so
        // callers must pass one.
        api.updateUser2(params).enqueue(new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (response.isSuccessful()) {
                    callback.success(true);
                } else {
                    // Kept only when reading the error body throws IOException.
                    String reason = "Unknown Reason";
                    try {
                        reason = response.errorBody().string();
                    } catch (IOException ignored) {
                    }
                    callback.failure(new WelraroException(reason));
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // A transport failure is reported as "Network Unavailable" when the device has no
                // connection, and otherwise with the throwable's message.
                if (!AndroidUtils.isNetworkAvailable(WelraroLib.getAppContext())) {
                    callback.failure(new WelraroException("Network Unavailable"));
                } else {
                    callback.failure(new WelraroException(t.getMessage()));
                }
            }
        });
    }

    /**
     * Puts "hash" into the caller's own map; if that map already held a "hash", the old value is
     * included in the new hash and then overwritten.
     */
    static void postSignedRequest(@NonNull Map<String, Object> params,
                                  @NonNull OkHttpClient okHttpClient,
                                  @NonNull retrofit2.Callback<BaseApiResponse> callback) {
        User2Api api = ServiceGenerator.createService(User2Api.class,
                okHttpClient);
        params.put("hash", computeHash(params));
        api.updateUser2(params).enqueue(callback);
    }

    /**
     * Adds the sign-up-only fields on top of the base map and signs it here, so the returned map
     * already carries its "hash".
     */
    static Map<String, Object> buildSignUpParams(SignUpData signUpData) {
        Map<String, Object> params = buildSignUpBaseParams(signUpData);
        if (Validate.notNullNonEmpty(signUpData.authToken)) {
            params.put("auth_code", signUpData.authToken);
        }
        params.put("queueing", true);
        params.put("smartwallet", signUpData.shouldUseSmartWallet);
        params.put("referral", signUpData.shouldUseReferralSystem);
        params.put("auth_type", signUpData.authType);

        // Any auth type other than "basic", including null, sends the phone as auth_id.
        if (!"basic".equals(signUpData.authType)) {
            params.put("auth_id", signUpData.userPhone);
        }

        params.put("hash", computeHash(params));
        return params;
    }

    static Map<String, Object> buildUserParams(User user) {
        return buildBaseParams(user.getPhone(),
                user.getEmail(),
                user.getName(),
                user.getCity());
    }

    private static Map<String, Object> buildSignUpBaseParams(SignUpData signUpData) {
        return buildBaseParams(signUpData.userPhone,
                signUpData.userEmail,
                signUpData.userFullName,
                signUpData.userCity);
    }

    private static Map<String, Object> buildBaseParams(String phone,
                                                       String email,
                                                       String name,
                                                       String city) {
        // Among the user fields only name is put unconditionally, even when null; phone, email and
        // city are added only when non-empty.
        Map<String, Object> params = new HashMap<>();
        params.put("protocol_version", 1);
        params.put("name", name);

        if (Validate.notNullNonEmpty(phone)) {
            params.put("mobile_no", phone);
        }
        if (Validate.notNullNonEmpty(email)) {
            params.put("email", email);
        }
        if (Validate.notNullNonEmpty(city)) {
            params.put("city", city);
        }

        params.put("package_name", WelraroLib.getAppContext().getPackageName());

        PackageInfo appPackageInfo = WelraroLib.getAppPackageInfo();
        if (appPackageInfo != null) {
            params.put("app_version", appPackageInfo.versionName);
        }
        params.put("build_version", "3.3.601");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("phone_model", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("device_platform", 2);
        // The same advertising ID is sent under both advertising_id and attribution_id.
        String advertisingId = PrefUtils.getAdvertisingId(WelraroLib.getAppContext());
        if (Validate.notNullNonEmpty(advertisingId)) {
            params.put("advertising_id", advertisingId);
            params.put("attribution_id", advertisingId);
        }

        String gcmToken = PrefUtils.getDeviceToken(WelraroLib.getAppContext());
        if (Validate.notNullNonEmpty(gcmToken)) {
            params.put("device_token", gcmToken);
        }

        Location location = WelraroSingleton.INSTANCE.getUserLocation();
        // Timestamps are written in UTC as "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));


        // Without a location both location keys are still sent as empty strings; with one,
        // location is "latitude,longitude" in the doubles' default string form.
        if (location != null) {
            params.put("location", location.getLatitude() + "," + location.getLongitude());
            String userLocationAddress = WelraroCache.INSTANCE.getCurrentUserAddress();
            params.put("location_address", userLocationAddress == null ? "" : userLocationAddress);
        } else {
            params.put("location", "");
            params.put("location_address", "");
        }
        // Both update timestamps take the current time even when no location is known.
        String format = dateFormat.format(new Date(System.currentTimeMillis()));
        params.put("location_updated_at", format);
        params.put("location_address_updated_at", format);

        if (PrefUtils.getLastQueueingStatus(WelraroLib.getAppContext())) {
            params.put("entering", true);
        }

        if (PrefUtils.isReferralEnabledForClient(WelraroLib.getAppContext())) {
            String constantId = PrefUtils.getConstantId(WelraroLib.getAppContext());
            String imei = PrefUtils.getDeviceId(WelraroLib.getAppContext());
            // constant_id and imei are sent together or not at all.
            if (Validate.notNullNonEmpty(constantId) && Validate.notNullNonEmpty(imei)) {
                params.put("constant_id", constantId);
                params.put("imei", imei);
            }
        }

        // A new GregorianCalendar uses the device's default time zone, so "timezone" carries that
        // zone's ID.
        GregorianCalendar calendar = new GregorianCalendar();
        if (calendar.getTimeZone() != null) {
            params.put("timezone", calendar.getTimeZone().getID());
        }

        params.put("battery_optimization_permission", AndroidUtils.isIgnoringBatteryOptimizations(WelraroLib.getAppContext()));

        return params;
    }

    static void updateUser(final Context context, final User user, final Callback<User> callback) {
        // A cached user from sign-up is required; without one the callback, if given, fails and no
        // request is sent.
        final User cachedUser = WelraroCache.INSTANCE.getUser();
        if (cachedUser == null) {
            if (callback != null) {
                callback.failure(new WelraroException("User is not available. Did you forget to do sign up ?"));
            }
            return;
        }

        // Phone and name are taken from the cached user, so this call cannot change them; the
        // other fields come from user.
        final User updatedUser = new User.Builder(user)
                .phone(cachedUser.getPhone())
                .name(cachedUser.getName())
                .build();

        updatedUser.setCityAirportCode(SignUpUtils.getCityCode(updatedUser.getCity()));

        postSignedRequest(buildUserParams(updatedUser), OkHttpClientFactory.getClient(), new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (!response.isSuccessful()) {
                    if (callback != null) {
                        callback.failure(new WelraroException(response.message()));
                    }
                    return;
                }
                // The offers count and cached user change only after a successful response; a
                // failed call leaves both as they were.
                resetOffersIfCityChanged(context, cachedUser.getCity(), user.getCity());
                WelraroCache.INSTANCE.setUser(updatedUser);

                if (callback != null) {
                    callback.success(updatedUser);
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                if (callback != null) {
                    callback.failure(new WelraroException(t));
                }
            }
        });
    }

    /**
     * Returns true and sets the total offers count to -1 when the cities differ, with one null and
     * one non-null counting as different: ("A", null) gives true, (null, null) false, ("A", "A")
     * false.
     */
    static boolean resetOffersIfCityChanged(Context context, String oldCity, String newCity) {
        boolean cityChanged = false;

        if (oldCity != null || newCity != null) {
            // The right-hand equals runs only when oldCity is null or equal to newCity, and in
            // both cases the outer check ensures newCity is non-null.
            if ((oldCity != null && !oldCity.equals(newCity) || (!newCity.equals(oldCity)))) {
                PrefUtils.setTotalOffersCount(context, -1);
                cityChanged = true;
            }
        }

        return cityChanged;
    }

    // Hashes all keys and values, ordered by key
    static String computeHash(Map<String, Object> map) {
        // Keys must be non-null for the TreeMap; {"online": false, "active": true} is flattened to
        // ["active", true, "online", false] before hashing.
        Map<String, Object> treeMap = new TreeMap<>(map);

        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Object> entry : treeMap.entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }

        return StringUtils.getHashString(list.toArray());
    }
}
