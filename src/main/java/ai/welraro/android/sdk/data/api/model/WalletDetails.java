/*
 * Holds wallet limits and monthly credit totals read from JSON, plus a balance that may be
 * missing. The no-argument constructor sets every amount to zero and created to false, and Gson
 * keeps those values for keys the payload lacks.
 */
package ai.welraro.android.sdk.data.api.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@Keep
public class WalletDetails {

    @SerializedName("max_wallet_balance_limit")
    private final float maxWalletBalanceLimit;

    @SerializedName("credited_amount_month")
    private final float creditedAmountMonth;

    @SerializedName("max_credit_limit_month")
    private final float maxCreditLimitMonth;

    /**
     * Null means no balance is known; it is filled by setBalance or by a JSON balance key.
     */
    @Nullable
    private Float balance = null;

    /**
     * No SerializedName, so Gson reads it from the created key.
     */
    private final boolean created;

    WalletDetails() {
        created = false;
        maxWalletBalanceLimit = 0.0f;
        creditedAmountMonth = 0.0f;
        maxCreditLimitMonth = 0.0f;
    }

    public float getBalanceLimit() {
        return this.maxWalletBalanceLimit;
    }

    public float getCreditedAmount() {
        return this.creditedAmountMonth;
    }

    public float getCreditedAmountLimit() {
        return this.maxCreditLimitMonth;
    }

    public Float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public boolean isCreated() {
        return created;
    }
}
