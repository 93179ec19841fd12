/*
 * Extends the shared transaction row with values read from the transaction's JSON data. The repeat
 * button is shown only when saved form fields exist. The amount, subtitle and title are replaced
 * with the amount, operator_name and unique_id values when those keys are present. A missing data
 * object is treated as an empty one, so every key lookup returns null instead of throwing.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class RecentTransactionViewHolder extends TransactionViewHolder {

    RecentTransactionViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView, listener);
    }

    @Override
    void bind(Transaction transaction) {
        super.bind(transaction);
        JsonObject transactionData = transaction.getData() != null ? transaction.getData() : new JsonObject();

        // Without formFields, RechargeAdapter.loadTransaction cannot rebuild the form, so
        // repeating is not offered.
        if(transactionData.get("formFields") == null){
            repeatButton.setVisibility(View.GONE);
        } else {
            repeatButton.setVisibility(View.VISIBLE);
        }

        if (transactionData.get("amount") != null){
            amount.setText(amount.getContext().getString(R.string.amount_string, transactionData.get("amount").getAsString()));
        }
        JsonElement operatorName = transactionData.get("operator_name");
        JsonElement uniqueId = transactionData.get("unique_id");

        if (operatorName != null) {
            subtitle.setText(operatorName.getAsString());
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        // When unique_id is absent, the title keeps whatever super.bind set.
        if(uniqueId != null){
            title.setText(uniqueId.getAsString());
        }


    }
}
