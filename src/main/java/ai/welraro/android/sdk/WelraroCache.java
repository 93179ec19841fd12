/*
 * WelraroCache keeps app-lifetime state in memory: the user (lazily read from PrefUtils on first
 * access), location strings, chat-keyed smart action models parsed on demand, wallet details with
 * in-place balance changes, a business cache, and per-business notification id lists. Both the
 * user and the offer count fall back to stored preferences when their field is empty. setUser also
 * persists to preferences, while setTotalOfferCount only updates memory and announces the change
 * through a local broadcast. clearAll resets the user, wallet, business, chat and notification
 * data.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.WalletDetails;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.HslModelParser;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An enum singleton class which caches data in memory as long as the app is alive.
 */
@Keep
public enum WelraroCache {
    INSTANCE;

    //Static members
    private static SparseArray<List<String>> previousNotifications;

    //Local members
    private String lastReceivedId = "";
    private User user;
    private String currentAddress;
    private String currentLocality;
    private String currentCity;
    private Map<String, BaseSmartActionModel> chatIdToSmartActionModelMap = new HashMap<>();
    private WalletDetails walletDetails;
    public SparseArray<Business> businessArray = new SparseArray<>();
    private SimpleDateFormat yyyyMMddTHHmmssSdf;
    private boolean hasPhonePayInitialized;
    /**
     * Boxed so that null means not yet loaded from preferences; getTotalOfferCount fills it once.
     */
    private Integer totalOfferCount;

    /**
     * @return a copy of the saved user details, or null if no user is saved.
     */
    @Nullable
    public User getUser() {
        // Runs on the first call and again after clearAll nulls the field, so preferences are read
        // only then.
        if (user == null) {
            user = PrefUtils.getUser(WelraroLib.getAppContext());
        }
        return user != null ? new User.Builder(user).build() : null;
    }

    /**
     * Save the newly fetched {@link User} data through {@link PrefUtils} and cache it
     * @param user the newly fetched user
     */
    public void setUser(User user) {
        // Persists before caching, so later getUser calls return this value without touching
        // preferences.
        PrefUtils.saveUser(WelraroLib.getAppContext(), user);
        this.user = user;
    }

    public String getCurrentUserAddress() {
        return currentAddress;
    }

    public void setCurrentUserAddress(String currentUserAddress) {
        this.currentAddress = currentUserAddress;
    }

    public String getCurrentLocationLocality() {
        return currentLocality;
    }

    public void setCurrentLocationLocality(String currentLocality) {
        this.currentLocality = currentLocality;
    }

    public String getUserCurrentCity() {
        return currentCity;
    }

    /**
     * The argument is stored as the city despite its parameter name.
     */
    public void setUserCurrentCity(String currentUserAddress) {
        this.currentCity = currentUserAddress;
    }

    @Nullable
    public BaseSmartActionModel getSmartActionModelForChat(@NonNull String chat) {
        return chatIdToSmartActionModelMap.get(chat);
    }

    public void storeHslModelForChat(@NonNull String chat, BaseSmartActionModel smartActionModel) {
        chatIdToSmartActionModelMap.put(chat, smartActionModel);
    }

    /**
     * On a cache miss the extras are parsed with the shared Gson and stored under the message key.
     * If parsing yields null, null is stored and the next call parses again.
     */
    public BaseSmartActionModel storeHslModelForChatAndGetBack(String message, String extras) {
        BaseSmartActionModel smartActionModel = chatIdToSmartActionModelMap.get(message);
        if (smartActionModel == null) {
            smartActionModel = HslModelParser.parse(Common.getInstance().getGson(), extras);
            chatIdToSmartActionModelMap.put(message, smartActionModel);
        }
        return smartActionModel;
    }

    public BaseSmartActionModel getHslModelForChat(String message) {
        return chatIdToSmartActionModelMap.get(message);
    }

    public WalletDetails getWalletDetails() {
        return walletDetails;
    }

    public void setWalletDetails(WalletDetails walletDetails) {
        this.walletDetails = walletDetails;
    }

    /**
     * Requires walletDetails to be set, since it is dereferenced directly; for a balance of 100
     * and an argument of 30 the stored balance becomes 70.
     */
    public void substractWalletBalance(float amountToBeSubtractedFromCurrentBalance) {
        float currentBalance = walletDetails.getBalance();
        walletDetails.setBalance((currentBalance - amountToBeSubtractedFromCurrentBalance));
    }

    /**
     * Same precondition as the subtraction; a balance of 70 plus 30 becomes 100.
     */
    public void additionToWalletBalance(float amountToBeAddedFromCurrentBalance) {
        float currentBalance = walletDetails.getBalance();
        walletDetails.setBalance((currentBalance + amountToBeAddedFromCurrentBalance));
    }

    public void nullifyWalletDetails() {
        walletDetails = null;
    }

    public String getLastReceivedId() {
        return lastReceivedId;
    }

    public void setLastReceivedId(String lastReceivedId) {
        this.lastReceivedId = lastReceivedId;
    }

    /**
     * Returns the live cached array, so changes made by the caller alter the cache itself.
     */
    public SparseArray<Business> getBusinessesFromCache() {
        return businessArray;
    }

    public void putBusinessInCache(int businessId, Business business) {
        businessArray.put(businessId, business);
    }

    /**
     *
     * @return SparseArray of previously read message ids, keyed by businessId
     */
    public static SparseArray<List<String>> getPreviousNotifications() {
        if (previousNotifications == null) {
            previousNotifications = new SparseArray<>();
        }
        return previousNotifications;
    }

    /**
     * Replaces any list already stored for the same businessId.
     */
    public static void putPreviousNotifications(int businessId, List<String> notifications) {
        if (previousNotifications == null) {
            previousNotifications = new SparseArray<>();
        }
        previousNotifications.put(businessId, notifications);
    }

    public static void removePreviousNotificationsForBusiness(int businessId) {
        if (previousNotifications != null) {
            previousNotifications.remove(businessId);
        }
    }

    /**
     * Location strings, the date formatter, the PhonePe flag and the offer count are left as they
     * are.
     */
    public void clearAll() {
        businessArray.clear();
        walletDetails = null;
        user = null;
        lastReceivedId = "";
        chatIdToSmartActionModelMap.clear();
        if (previousNotifications != null) {
            previousNotifications.clear();
        }
    }

    /**
     * Built once with the default locale at first call, and the same instance is returned
     * afterwards.
     */
    public SimpleDateFormat getyyyyMMddTHHmmssSdf() {
        if (yyyyMMddTHHmmssSdf == null) {
            yyyyMMddTHHmmssSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        }
        return yyyyMMddTHHmmssSdf;
    }

    public boolean hasPhonePayInitialized() {
        return hasPhonePayInitialized;
    }

    public void setPhonePayInitialized() {
        this.hasPhonePayInitialized = true;
    }

    /**
     * The context is used only for the first load; later calls return the cached count.
     */
    public int getTotalOfferCount(Context context) {
        if (totalOfferCount == null) {
            totalOfferCount = PrefUtils.getTotalOffersCount(context);
        }
        return totalOfferCount;
    }

    /**
     * Memory only, preferences are not written. The broadcast intent carries no extras, so
     * listeners have to call getTotalOfferCount to learn the new value.
     */
    public void setTotalOfferCount(int totalOfferCount) {
        this.totalOfferCount = totalOfferCount;
        Intent intent = new Intent("intent_filter_action_offers_count");
        LocalBroadcastManager.getInstance(WelraroLib.getAppContext()).sendBroadcast(intent);
    }
}
