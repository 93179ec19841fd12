/*
 * Implements PaymentApi by recording requests instead of acting on them. Payment and wallet-screen
 * requests are appended to public lists that tests read, and history pages are cut from a list the
 * test fills. The balance given to the constructor comes back as a successful wallet response.
 * Every callback runs on the caller's thread before the method returns. proceedToPaymentWithEvent
 * forwards to proceedToPayment, so both record into the same lists.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.WalletBalanceResponse;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.recharge.Transaction;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The host app's payment module, the PaymentApi it hands the SDK in InitData: it records the
 * screens and payments the SDK asks for, keeps a wallet with the given balance and a history.
 */
public final class PaymentModule implements PaymentApi {
    public final List<Integer> walletScreens = new ArrayList<>();
    /**
     * payments and paymentRequestCodes are appended together, so the same index in both belongs to
     * one request.
     */
    public final List<PaymentSmartAction> payments = new ArrayList<>();
    public final List<Integer> paymentRequestCodes = new ArrayList<>();
    public final List<Transaction> history = new ArrayList<>();
    private final float balance;

    public PaymentModule(float balance) {
        this.balance = balance;
    }

    @Override
    public void proceedToPaymentWithEvent(Activity activity, String eventLabel, PaymentSmartAction paymentSmartAction,
                                          int requestCode, boolean showResponseMessage, String eventCategory,
                                          String eventAction) {
        proceedToPayment(activity, eventLabel, paymentSmartAction, requestCode, showResponseMessage);
    }

    @Override
    public void proceedToPayment(Activity activity, String eventLabel, PaymentSmartAction paymentSmartAction,
                                 int requestCode, boolean showResponseMessage) {
        payments.add(paymentSmartAction);
        paymentRequestCodes.add(requestCode);
    }

    @Override
    public void launchWalletScreen(Context context, int viewPosition) {
        walletScreens.add(viewPosition);
    }

    @Override
    public List<Transaction> fetchHistorySync(int itemIndex, int maxResults) {
        // Both ends are clamped to the list size, so a page past the end is empty. For example,
        // with 3 items, index 2 and maxResults 10 give subList(2, 3), one item. The copy keeps
        // later changes to history out of the returned page.
        return new ArrayList<>(history.subList(Math.min(itemIndex, history.size()),
                Math.min(itemIndex + maxResults, history.size())));
    }

    @Override
    public void fetchHistoryAsync(int itemIndex, int maxResults, Callback<List<Transaction>> callback) {
        // The callback runs before this method returns, so no looper has to be idled for the
        // answer.
        callback.success(fetchHistorySync(itemIndex, maxResults));
    }

    @Override
    public void updateWalletBalance() {
    }

    @Override
    public void updateWalletBalance(retrofit2.Callback<WalletBalanceResponse> callback) {
        // The float balance is concatenated into the JSON text, so 250 appears as 250.0 in the
        // parsed body.
        WalletBalanceResponse body = new Gson().fromJson("{\"success\":true,\"wallet_details\":{\"created\":true,"
                + "\"balance\":" + balance + ",\"max_wallet_balance_limit\":10000}}", WalletBalanceResponse.class);
        // onResponse receives a null Call, so a callback passed here must not use its call
        // argument.
        callback.onResponse(null, Response.success(body));
    }

    @Override
    public void logout(Context context) {
    }
}
