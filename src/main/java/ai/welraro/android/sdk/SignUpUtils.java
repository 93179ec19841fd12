/*
 * Signs users up and registers device identifiers with the server, running network work as
 * background tasks through AsyncRunner.executeDbTask. signUp posts the sign-up parameters and
 * checks the response in stages, each failure becoming a WelraroException. It then saves
 * credentials to preferences, builds and caches the User, reports analytics and waits for the
 * address and banner prefetches. Only then does the listener update the wallet, connect MQTT and
 * call back. registerDeviceToken passes each token to CleverTap and sends it to the server only
 * when it changed for a signed-up user. loadUser returns the cached user or rebuilds one from
 * legacy preferences.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.BaseApiResponse;
import ai.welraro.android.sdk.data.api.User2Api;
import ai.welraro.android.sdk.data.api.User2Response;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.DatabaseQuery;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.mqtt.MqttConnection;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.AsyncRunner;
import ai.welraro.android.sdk.sync.SyncManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Response;

class SignUpUtils {
    /**
     * Register gcm id with Welraro servers
     *
     * @param context the {@link android.content.Context} to access shared preferences
     * @param token   the updated gcm registration id which needs to be sent to server
     */
    static void registerDeviceToken(final Context context, final String token) {
        // Retrieve the gcm token stored in our preferences to check if token has been updated
        String savedToken = PrefUtils.getDeviceToken(context);

        // CleverTap receives the token on every call, even when it matches the saved one.
        CleverTapAPI cleverTap = AnalyticsManager.getCleverTap(context);
        if (cleverTap != null) {
            cleverTap.data.pushGcmRegistrationId(token, true);
        }

        // if token hasn't been updated... Just return :)
        if (TextUtils.isEmpty(savedToken) || !savedToken.equals(token)) {
            // Update the token in preferences
            PrefUtils.setDeviceToken(context, token);

            // If user has signed up send new token to server
            if (!PrefUtils.getUserId(context).isEmpty() && WelraroLib.isInitialized()) {
                // The listener is null, so the true or false result is discarded and failures show
                // up only in the printed stack trace.
                AsyncRunner.executeDbTask(new DatabaseQuery() {
                    @Override
                    public Object execute(SQLiteDatabase db) {
                        return registerToken(db);
                    }

                    public Boolean registerToken(SQLiteDatabase db) {
                        try {
                            Map<String, Object> params = new TreeMap<>();
                            params.put("device_token", token);
                            // The hash is computed before the hash key is added, so it covers only
                            // device_token.
                            String hash = SignUpRequests.computeHash(params);
                            params.put("hash", hash);
                            User2Api tokenApi = ServiceGenerator.createService(User2Api.class);
                            // The call runs synchronously; only an exception leads to false, and
                            // the response status is not inspected.
                            tokenApi.updateUser2(params).execute();
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }, null);
            }
        }
    }

    /**
     * Runs sign-up off the main thread; any WelraroException thrown in signUpUser reaches
     * callback.failure through onError.
     */
    static void signUp(final SignUpData signUpData, final Callback<User> callback) {
        AsyncRunner.executeDbTask(new DatabaseQuery() {
            @Override
            public Object execute(SQLiteDatabase db) {
                return signUpUser(db);
            }

            // The stages fail in order: an IOException, an unsuccessful response per Validate, a
            // body whose success flag is false (carrying the server error), then missing data.
            public User signUpUser(SQLiteDatabase db) {
                User2Api api = ServiceGenerator.createService(User2Api.class);
                Map<String, Object> params = SignUpRequests.buildSignUpParams(signUpData);
                Call<BaseApiResponse> signUpCall = api.createUser2(params);

                Response<BaseApiResponse> response;
                try {
                    response = signUpCall.execute();
                } catch (IOException e) {
                    throw new WelraroException(e);
                }

                if (!Validate.isResponseSuccessful(response)) {
                    throw new WelraroException("Unexpected error in the sign up response! Please contact Welraro!");
                }

                BaseApiResponse baseApiResponse = response.body();
                if (!baseApiResponse.isSuccess()) {
                    throw new WelraroException(baseApiResponse.getError());
                }

                JsonObject data = baseApiResponse.getData();
                if (data == null) {
                    throw new WelraroException("Unexpected error in the sign up response! Please contact Welraro!");
                }

                // The data object is parsed with the shared Gson instance into the fields read
                // below.
                User2Response signUpResponse = Common.getInstance().getGson().fromJson(data, User2Response.class);

                // Runs before saveUserCredentials, so a missing MQTT URL aborts before any
                // credential is written; the returned value is unused.
                validateMqttUrl(signUpResponse);
                String name = saveUserCredentials(signUpResponse);
                User user = createUser(signUpData, name);

                // These client flags come from the caller's SignUpData, not from the server
                // response.
                PrefUtils.setSmartWalletEnabledForClient(WelraroLib.getAppContext(), signUpData.shouldUseSmartWallet);
                PrefUtils.setReferralEnabledForClient(WelraroLib.getAppContext(), signUpData.shouldUseReferralSystem);

                // send event to the analytics
                Map<String, Object> properties = new HashMap<>();
                properties.put("Queue_Entered", signUpResponse.isWaiting());
                AnalyticsManager.sendEvent("Sign_Up_Completed", properties);

                // Blocks this background task until both prefetches finish, so the listener runs
                // after the data is in place.
                return awaitPrefetch(user);
            }
        }, new AsyncListener() {
            @Override
            public void onResponse(Object object) {
                handleUser((User) object);
            }

            // Does nothing for a null user, not even calling back; otherwise it refreshes the
            // wallet, connects MQTT with the saved username and downloads icons, then reports
            // success.
            public void handleUser(User user) {
                if (user != null) {
                    //Sync wallet balance
                    PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
                    if (paymentApi != null) paymentApi.updateWalletBalance();

                    // Subscribe to users specific topic
                    String username = PrefUtils.getUsername(WelraroLib.getAppContext());
                    MqttConnection.getInstance(WelraroLib.getAppContext()).connect(username);

                    //Pre-download the taskbox icons
                    ImageLoader.downloadTaskboxIcons(WelraroLib.getAppContext());
                    callback.success(user);
                }
            }

            @Override
            public void onError(WelraroException e) {
                callback.failure(e);
            }
        });
    }

    /**
     * Builds the User from SignUpData, with name as the analytics identity; phone, email and city
     * are set only when non-empty. The city also adds its airport code. The user goes to analytics
     * and WelraroCache, so loadUser later finds it in memory.
     */
    static User createUser(SignUpData signUpData, String name) {
        Map<String, Object> propertyMap = new HashMap<>();
        User.Builder builder = new User.Builder();

        builder.name(signUpData.userFullName);
        propertyMap.put("Identity", name);
        propertyMap.put("Name", signUpData.userFullName);

        if (Validate.notNullNonEmpty(signUpData.userPhone)) {
            propertyMap.put("Phone", signUpData.userPhone);
            builder.phone(signUpData.userPhone);
        }
        if (Validate.notNullNonEmpty(signUpData.userEmail)) {
            propertyMap.put("Email", signUpData.userEmail);
            builder.email(signUpData.userEmail);
        }

        String cityAirportCode = null;
        if (Validate.notNullNonEmpty(signUpData.userCity)) {
            propertyMap.put("CITY", signUpData.userCity);
            builder.city(signUpData.userCity);
            cityAirportCode = getCityCode(signUpData.userCity);
            propertyMap.put("Airport_Code", cityAirportCode);
        }

        User user = builder.build();
        if (Validate.notNullNonEmpty(cityAirportCode)) {
            user.setCityAirportCode(cityAirportCode);
        }

        // Register user details in CleverTap
        AnalyticsManager.setUserDetail(propertyMap);
        WelraroCache.INSTANCE.setUser(user);
        return user;
    }

    @NonNull
    static String getCityCode(String city) {
        // Fetch City Code for airport
        Resources resources = WelraroLib.getAppContext().getResources();
        // The two arrays are parallel: the city at index i has its code at cityCodes[i], matched
        // exactly with equals.
        String[] cityNameArray = resources.getStringArray(R.array.cityArray);
        String[] cityCodes = resources.getStringArray(R.array.cityCodes);
        int indexOfCity = Arrays.asList(cityNameArray).indexOf(city);

        // If city name not found map it to other cities
        if (indexOfCity == -1) {
            // An unknown city uses the entry at index 9, so cityCodes needs at least ten entries.
            indexOfCity = 9;
        }

        return cityCodes[indexOfCity];
    }

    static User awaitPrefetch(User user) {
        // Wait till prefetches are done
        ExecutorService executorService = SyncManager.getExecutor();
        // Both tasks are submitted before either is awaited, so they can run at the same time if
        // the executor allows it.
        Future<?> addressFuture = executorService.submit(SyncManager.SyncType.ADDRESS.getTask());
        Future<?> bannerFuture = executorService.submit(SyncManager.SyncType.BANNER.getTask());

        try {
            // Interruptions and task failures are swallowed; the user is returned either way.
            bannerFuture.get();
        } catch (InterruptedException | ExecutionException ignored) {
        }
        try {
            addressFuture.get();
        } catch (InterruptedException | ExecutionException ignored) {
        }
        return user;
    }

    static boolean validateMqttUrl(User2Response signUpResponse) {
        // A null or empty URL throws with the localized message; otherwise the result is always
        // true.
        if (!Validate.notNullNonEmpty(signUpResponse.getMqttUrl())) {
            String message = WelraroLib.getAppContext().getString(R.string.error_invalid_mqtt_url);
            throw new WelraroException(message);
        }
        return true;
    }

    static String saveUserCredentials(User2Response signUpResponse) {

        // Id, password and username are each checked, with their own message, before any
        // preference is written.
        Validate.notNullNonEmpty(signUpResponse.getId(), true, "Unexpected error! Please contact Welraro regarding user id issue!");
        Validate.notNullNonEmpty(signUpResponse.getPassword(), true, "Unexpected error! Please contact Welraro regarding password issue!");
        Validate.notNullNonEmpty(signUpResponse.getUserName(), true, "Unexpected error! Please contact Welraro regarding username issue!");

        PrefUtils.setUserId(WelraroLib.getAppContext(), signUpResponse.getId());
        PrefUtils.setPassword(WelraroLib.getAppContext(), signUpResponse.getPassword());
        String name = signUpResponse.getUserName();
        PrefUtils.setUsername(WelraroLib.getAppContext(), name);

        // Without wallet details the stored wallet flag keeps its earlier value.
        if (signUpResponse.getWalletDetails() != null) {
            PrefUtils.setWalletCreated(WelraroLib.getAppContext(), signUpResponse.getWalletDetails().isCreated());
        }
        PrefUtils.setQueueingOn(WelraroLib.getAppContext(), signUpResponse.isWaiting());
        PrefUtils.setUserHasAppliedReferralCode(WelraroLib.getAppContext(), signUpResponse.isReferralUsed());
        PrefUtils.setUserHasRedeemedReferralCode(WelraroLib.getAppContext(), signUpResponse.isReferralRedeemed());
        // This stored URL is what AppManager2.onActivityStarted checks before connecting MQTT.
        PrefUtils.setMqttUrl(WelraroLib.getAppContext(), signUpResponse.getMqttUrl());

        return name;
    }

    static void fetchAdvertisingId(final Context context) {
        AsyncRunner.executeDbTask(new DatabaseQuery() {
            @Override
            public Object execute(SQLiteDatabase db) {
                return fetchId(db);
            }

            public Boolean fetchId(SQLiteDatabase db) {
                // Up to seven attempts: after failures 1 to 6 it sleeps
                // IOUtils.getDelay(retryCount) and retries, and the seventh failure is logged and
                // returns false. An interrupted sleep also returns false at once.
                int retryCount = 1;

                while (true) {
                    try {
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        String id = info.getId();
                        LogUtils.logD("Auth", "Advertising Id --> " + id);
                        PrefUtils.setAdvertisingId(context, id);
                        return true;
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException | SecurityException e) {
                        // Give up after the seventh attempt
                        if (retryCount == 7) {
                            AnalyticUtils.logException(e);
                        } else {
                            try {
                                Thread.sleep(IOUtils.getDelay(retryCount));
                                retryCount++;
                                continue;
                            } catch (InterruptedException interrupted) {
                                AnalyticUtils.logException(interrupted);
                            }
                        }
                        return false;
                    }
                }
            }
        }, null);
    }

    static void loadUser(Context context, Callback<User> callback) {
        // check if we have an instance in memory
        User user = WelraroCache.INSTANCE.getUser();

        // A cached user is returned at once, skipping preferences.
        if (user != null) {
            // return the instance
            callback.success(user);
        } else {
            // read the user information from the preferences for Pre-SDK welraro users
            SharedPreferences preferences = context.getSharedPreferences("WELRARO_PREFERENCES", Context.MODE_PRIVATE);
            // These keys come from the older preferences file; the identity comes from the current
            // username.
            String city = preferences.getString("USER_CITY", null);
            String name = preferences.getString("NAME", null);
            String phone = preferences.getString("USER_PHONE", null);
            String email = preferences.getString("EMAIL", null);
            String identity = PrefUtils.getUsername(context);

            // City must be non-empty, while name, phone and email only need to be non-null.
            if (!TextUtils.isEmpty(city) && name != null && phone != null && email != null) {
                SignUpData data = new SignUpData.Builder("otp")
                        .userCity(city)
                        .userEmail(email)
                        .userFullName(name)
                        .userPhone(phone)
                        .shouldUseReferralSystem(true)
                        .shouldUseSmartWallet(true)
                        .build();

                // createUser also caches the user, so the next loadUser takes the in-memory path.
                callback.success(SignUpUtils.createUser(data, identity));
            } else {
                // Incomplete legacy data removes USER_ID from that file and fails with code 2.
                preferences.edit().remove("USER_ID").apply();
                callback.failure(new WelraroException(2, "Pre-SDK welraro user doesn't have necessary user information"));
            }
        }
    }

}
