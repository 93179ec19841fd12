/*
 * A thin front for transaction history that forwards both fetch calls to the payment module from
 * WelraroSingleton. Construction requires the library to be initialized and reads the stored user
 * id.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.recharge.Transaction;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.List;

@Keep
public class TransactionRequestor {
	
	private final String userId;

	public TransactionRequestor() {
		Validate.libInitialized();

		userId = PrefUtils.getUserId(WelraroLib.getAppContext());
	}
	
	@WorkerThread
	@Nullable
	public List<Transaction> fetchHistory(int itemIndex, int maxResults) {
		PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();

		// Returns null both when no payment module exists and when the module itself returns null.
		return paymentApi != null ? paymentApi.fetchHistorySync(itemIndex, maxResults) : null;
	}
    
	public void fetchHistoryAsync(int itemIndex, int maxResults, Callback<List<Transaction>> callback) {
		PaymentApi paymentApi = WelraroSingleton.INSTANCE.getPaymentApi();

		if(paymentApi != null) {
			// Without a payment module the callback is never called.
			paymentApi.fetchHistoryAsync(itemIndex, maxResults, callback);
		}

	}
	
}
