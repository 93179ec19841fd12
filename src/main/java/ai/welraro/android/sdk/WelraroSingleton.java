/*
 * Holds process-wide SDK state in one enum constant: the cab and payment integrations, the last
 * known user location, the business open in messaging, and the online and inbox flags. Every
 * location setter leads into one private method that stamps a missing time, stores the location
 * and, for a logged-in user, posts the user details through performUser2. The server reply updates
 * preferences, the wallet cache, the MQTT connection and the queueing state, and the results reach
 * listeners as local broadcasts.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.data.api.BaseApiResponse;
import ai.welraro.android.sdk.data.api.User2Response;
import ai.welraro.android.sdk.data.api.model.Address;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.WalletDetails;
import ai.welraro.android.sdk.form.FormResultCache;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.mqtt.MqttConnection;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import in.til.core.TilSDK;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton class for Welraro Lib.
 */
@Keep
public enum WelraroSingleton {
    INSTANCE;

    /**
     * Set by WelraroLib.init when its ApiOptions list holds a CabApi; otherwise it stays null.
     */
    private CabApi cabApi;

    /**
     * Set by WelraroLib.init from a PaymentApi option, and read during WelraroLib.logout so the
     * payment integration can log out too.
     */
    private PaymentApi paymentApi;

    private Location lastKnownUserLocation;

    private Business currentBusinessInMessaging;

    private boolean isInboxInitialized;

    /**
     * Starts true and changes only through its setter.
     */
    private boolean shouldRefreshLocation = true;

    private boolean userOnline;

    private TilSDK tilSDK;

    public void setShouldRefreshLocation(boolean shouldRefreshLocation) {
        this.shouldRefreshLocation = shouldRefreshLocation;
    }

    public boolean shouldRefreshLocation() {
        return shouldRefreshLocation;
    }

    public Business getCurrentBusinessInMessaging() {
        return currentBusinessInMessaging;
    }

    public void setCurrentBusinessInMessaging(Business currentBusinessInMessaging) {
        this.currentBusinessInMessaging = currentBusinessInMessaging;
    }

    public Location getUserLocation() {
        return lastKnownUserLocation;
    }

    /**
     * The area and formatted address are cached before the coordinates are parsed, so a latitude
     * or longitude that is not numeric makes Double.parseDouble throw after the cache has changed
     * and before the location is stored. A new Location has time 0, so the private overload stamps
     * it with the current time.
     */
    public void setUserLocation(Address address) {
        // saving addresses in local cache
        WelraroCache.INSTANCE.setCurrentLocationLocality(address.getArea());
        WelraroCache.INSTANCE.setCurrentUserAddress(address.getFormattedAddress());
        Location location = new Location("fromAddress");
        location.setLatitude(Double.parseDouble(address.getLatitude()));
        location.setLongitude(Double.parseDouble(address.getLongitude()));
        setUserLocation(location);
    }

    public void setUserLocation(@NonNull Location location) {
        setUserLocation(location, location.getTime());

    }

    /**
     * A null LatLng is ignored. The time is set here, so the private overload keeps it.
     */
    public void setUserLocation(LatLng latLong) {
        if (latLong != null) {
            Location location = new Location("fromPlacePicker");
            location.setLatitude(latLong.latitude);
            location.setLongitude(latLong.longitude);
            location.setTime(Calendar.getInstance().getTimeInMillis());
            setUserLocation(location);
        }
    }

    /**
     * getUserLocation returns null after this until a setter runs again.
     */
    public void nullifyLocation() {
        lastKnownUserLocation = null;
    }

    /**
     * A null location changes nothing. Pending form results are flushed before the new location
     * replaces the old one. A timestamp of 0 counts as unset: for example, the Address path
     * reaches here with 0 and gets the current time. Without a logged-in user the location is
     * stored but not sent.
     */
    private void setUserLocation(Location userLocation, long timeStamp) {
        if (userLocation != null) {
            FormResultCache.flushPending();
            if (timeStamp == 0) {
                userLocation.setTime(Calendar.getInstance().getTimeInMillis());
            }
            lastKnownUserLocation = userLocation;
            if (WelraroLib.isUserLoggedIn()) {
                performUser2(false);
            }
        }
    }

    /**
     * Default reply handling, used by the location setters and setUserOnline.
     */
    public void performUser2(final boolean goOnline) {
        performUser2(goOnline, new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                // Only a successful response is parsed. Its data payload is turned into a
                // User2Response with the shared Gson.
                if (Validate.isResponseSuccessful(response)) {
                    Context appContext = WelraroLib.getAppContext();
                    BaseApiResponse apiResponse = response.body();
                    User2Response user2Response = Common.getInstance().getGson()
                            .fromJson(apiResponse.getData(), User2Response.class);
                    if (Validate.notNullNonEmpty(user2Response.getUserName())) {
                        PrefUtils.setUsername(appContext, user2Response.getUserName());
                    }
                    WalletDetails walletDetails = user2Response.getWalletDetails();
                    // The wallet-created flag is saved for any call. The details are cached and
                    // broadcast only when goOnline is true.
                    if (walletDetails != null && walletDetails.isCreated()) {
                        PrefUtils.setWalletCreated(appContext, true);
                        if (goOnline) {
                            handleWalletDetailsFromApiResponse(appContext, walletDetails);
                        }
                    }
                    // The server's MQTT url is taken only when none is stored, and the connection
                    // uses the stored username. That username may have just been updated above, so
                    // this order matters.
                    if (!Validate.notNullNonEmpty(PrefUtils.getMqttUrl(appContext))) {
                        PrefUtils.setMqttUrl(appContext, user2Response.getMqttUrl());
                        MqttConnection mqttConnectionHandler = MqttConnection.getInstance(appContext);
                        mqttConnectionHandler.connect(PrefUtils.getUsername(appContext));
                    }
                    // The queueing state is refreshed only while the last stored status is on, so
                    // this reply never switches it on from off.
                    if (PrefUtils.getLastQueueingStatus(appContext)) {
                        PrefUtils.setQueueingOn(appContext, user2Response.isWaiting());
                        sendQueuingBroadcast(user2Response.isWaiting());
                    }

                    PrefUtils.setUserHasRedeemedReferralCode(
                            WelraroLib.getAppContext(),
                            user2Response.isReferralRedeemed()
                    );

                    PrefUtils.setUserHasAppliedReferralCode(
                            WelraroLib.getAppContext(),
                            user2Response.isReferralUsed()
                    );
                }
            }

            // On a network failure, listeners are told the last stored queueing status.
            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // On network failure, listeners are told the last stored queueing status.
                sendQueuingBroadcast(PrefUtils.getLastQueueingStatus(WelraroLib.getAppContext()));
            }
        });
    }

    /**
     * Parameters come from the cached user. The online flag is added only when goOnline is true,
     * and the request is sent signed over the shared OkHttp client.
     */
    public void performUser2(final boolean goOnline, retrofit2.Callback<BaseApiResponse> callback) {
        Map<String, Object> params = SignUpRequests.buildUserParams(WelraroCache.INSTANCE.getUser());
        if (goOnline) {
            params.put("online", true);
        }

        SignUpRequests.postSignedRequest(
                params,
                OkHttpClientFactory.getClient(),
                callback);
    }

    public void handleWalletDetailsFromApiResponse(Context appContext, @NonNull WalletDetails walletDetails) {
        // The cache is written before the broadcast, so receivers that call
        // WelraroLib.getWalletBalance see the new value.
        WelraroCache.INSTANCE.setWalletDetails(walletDetails);
        Intent broadcast;
        // A null balance means the wallet is down, matching WelraroLib.isSmartWalletDown().
        // Otherwise the balance is also recorded as a user detail.
        if (walletDetails.getBalance() != null) {
            broadcast = new Intent(WelraroLib.INTENT_FILTER_ACTION_WALLET_BALANCE);
            AnalyticsManager.setUserDetail("Wallet Balance", Float.toString(walletDetails.getBalance()));
        } else {
            broadcast = new Intent(WelraroLib.INTENT_FILTER_ACTION_WALLET_DOWN);
        }
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(broadcast);
    }

    void sendQueuingBroadcast(boolean isQueueingOn) {
        // One action carries both states. The boolean extra says whether queueing is on.
        Intent broadcastIntent = new Intent("intent_filter_action_queuing_off");
        broadcastIntent.putExtra("intent_extra_key_queuing", isQueueingOn);

        LocalBroadcastManager.getInstance(WelraroLib.getAppContext()).sendBroadcast(broadcastIntent);
    }

    public boolean isUserOnline() {
        return userOnline;
    }

    /**
     * Only true sends anything: it posts with online set, and a successful reply also caches the
     * wallet details. False only clears the flag.
     */
    public void setUserOnline(boolean isOnline) {
        this.userOnline = isOnline;
        if (isOnline) {
            performUser2(true);
        }
    }

    /**
     * The analytics event is sent once per process, because clearAll leaves this flag set.
     */
    public void setInboxInitialized(String activityName) {
        if (!isInboxInitialized) {
            isInboxInitialized = true;
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("App_Initiated_Events", "Inbox_Launched");
            AnalyticsManager.sendEvent(activityName, dataMap);
        }
    }

    public void setTilSDK(TilSDK tilSDK) {
        this.tilSDK = tilSDK;
    }

    public TilSDK getTilSDK() {
        return tilSDK;
    }

    /**
     * Only the messaging business is reset. The location, the integrations and the flags keep
     * their values after WelraroLib.logout calls this.
     */
    public void clearAll() {
        currentBusinessInMessaging = null;
    }

    public CabApi getCabApi() {
        return cabApi;
    }

    public void setCabApi(CabApi cabApi) {
        this.cabApi = cabApi;
    }

    public PaymentApi getPaymentApi() {
        return paymentApi;
    }

    public void setPaymentApi(PaymentApi paymentApi) {
        this.paymentApi = paymentApi;
    }
}
