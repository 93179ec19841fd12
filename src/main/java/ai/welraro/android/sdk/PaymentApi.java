/*
 * Declares the calls the SDK makes into an optional payment module: starting a payment for a
 * PaymentSmartAction, opening the wallet screen on a given tab, reading transaction history
 * synchronously or through a Callback, refreshing the wallet balance and logging out.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.WalletBalanceResponse;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.recharge.Transaction;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.List;

/**
 * Optional payment module, supplied to the SDK through ApiOptions. Callers reach it through
 * WelraroSingleton.getPaymentApi() and treat null as payments being off.
 */
@Keep
public interface PaymentApi extends ApiOptions {

    /**
     * Tab indices for the viewPosition of launchWalletScreen; Router passes them to open the
     * wallet on adding money or on history.
     */
    public static final int TAB_POSITION_ADD_TO_WALLET   = 0;
    public static final int TAB_POSITION_HISTORY         = 1;

    void proceedToPaymentWithEvent(Activity activity, String eventLabel, PaymentSmartAction paymentSmartAction,
                                   int requestCode, boolean showResponseMessage, String eventCategory, String eventAction);

    void proceedToPayment(Activity activity, String eventLabel, PaymentSmartAction paymentSmartAction,
                          int requestCode, boolean showResponseMessage);

    void launchWalletScreen(Context context, int viewPosition);

    /**
     * A blocking call meant for a background thread, and it may return null.
     */
    @WorkerThread
    @Nullable
    List<Transaction> fetchHistorySync(int itemIndex, int maxResults);

    void fetchHistoryAsync(int itemIndex, int maxResults, Callback<List<Transaction>> callback);

    void updateWalletBalance();

    void updateWalletBalance(retrofit2.Callback<WalletBalanceResponse> callback);

    void logout(Context context);
}
