/*
 * Gson model that adds wallet_details to the success, error and data fields of BaseApiResponse, so
 * one parse yields all four.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.api.model.WalletDetails;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class WalletBalanceResponse extends BaseApiResponse {

    @SerializedName("wallet_details")
    private WalletDetails walletDetails;

    public WalletDetails getWalletDetails() {
        return walletDetails;
    }
}
