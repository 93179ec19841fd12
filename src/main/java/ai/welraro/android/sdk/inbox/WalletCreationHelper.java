/*
 * Asks the payment API for the wallet balance. A successful response whose wallet details say the
 * wallet is created counts as proof the wallet exists: that flag is saved in preferences and the
 * details are handed to the singleton. Every other response, and any network failure, goes to
 * showFailedDialog instead.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.PaymentApi;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.WelraroSingleton;
import ai.welraro.android.sdk.data.api.WalletBalanceResponse;
import ai.welraro.android.sdk.data.api.model.WalletDetails;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the payment module for the user's smart wallet and records whether it exists. When it
 * cannot be had, the user is told once.
 */
class WalletCreationHelper {

    static void createWallet(final Context context) {
        PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();
        // Without a payment module there is no wallet to create.
        if (paymentApi == null) {
            return;
        }
        paymentApi.updateWalletBalance(new Callback<WalletBalanceResponse>() {
            @Override
            public void onResponse(Call<WalletBalanceResponse> call, Response<WalletBalanceResponse> response) {
                WalletBalanceResponse body = response.body();
                // A null body, an unsuccessful body and missing details all collapse to null here,
                // so each of them takes the failure branch below.
                WalletDetails walletDetails = body != null && body.isSuccess() ? body.getWalletDetails() : null;
                if (walletDetails != null && walletDetails.isCreated()) {
                    PrefUtils.setWalletCreated(context, true);
                    WelraroSingleton.INSTANCE.handleWalletDetailsFromApiResponse(context, walletDetails);
                } else {
                    showFailedDialog(context);
                }
            }

            @Override
            public void onFailure(Call<WalletBalanceResponse> call, Throwable t) {
                showFailedDialog(context);
            }
        });
    }

    private static void showFailedDialog(Context context) {
        // A finishing activity can no longer host a dialog, so the dialog is skipped and the flag
        // stays unset; a later failure on a live screen can still show it.
        if (PrefUtils.hasWalletCreationFailedDialogShown(context)
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.oops)
                .setMessage(R.string.something_went_wrong)
                .setPositiveButton(R.string.okay, null)
                .show();
        // The flag is set only after a dialog has actually been shown, so later failures check it
        // above and stay silent.
        PrefUtils.setWalletCreationFailedDialogShown(context);
    }
}
