/*
 * Gson model of a user2 payload, with snake_case JSON keys mapped onto read-only fields by
 * SerializedName. The no-arg constructor only sets defaults, and Gson overwrites them by
 * reflection while parsing. The getters therefore return what the JSON held, or these defaults for
 * absent keys.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.api.model.WalletDetails;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class User2Response {
    /**
     * Set to null inline rather than in the constructor; either way it stays null until Gson
     * assigns it.
     */
    @SerializedName("wallet_details")
    @Keep
    private final WalletDetails walletDetails = null;
    @SerializedName("mobile_no")
    @Keep
    private final String mobileNo = null;
    @Keep
    private final boolean waiting;
    @SerializedName("user_name")
    @Keep
    private final String userName;
    @Keep
    private final String password;
    @Keep
    private final String id;
    @SerializedName("referral_used")
    @Keep
    private final boolean referralUsed;
    @SerializedName("mqtt_url")
    @Keep
    private final String mqttUrl;
    @SerializedName("referral_redeemed")
    @Keep
    private final boolean referralRedeemed;

    /**
     * Package-private, so outside code does not construct it; Gson can still call it by
     * reflection.
     */
    User2Response() {
        waiting = false;
        userName = null;
        password = null;
        id = null;
        referralUsed = false;
        mqttUrl = null;
        referralRedeemed = false;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public WalletDetails getWalletDetails() {
        return walletDetails;
    }

    public boolean isReferralUsed() {
        return referralUsed;
    }

    public boolean isReferralRedeemed() {
        return referralRedeemed;
    }

    public String getMqttUrl() {
        return mqttUrl;
    }
}
