/*
 * Callbacks the recharge form uses to reach its hosting screen: reading and showing transactions,
 * submitting a payment and posting a form request.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;

import com.google.gson.JsonArray;

import java.util.List;

interface RechargeHost {

    List<Transaction> getTransactions(int rechargeType);

    void showTransactionLists(List transactionList, int rechargeType);

    void submitPayment(PaymentSmartAction paymentSmartAction, int rechargeType);

    void submitForm(String name, JsonArray array);
}
