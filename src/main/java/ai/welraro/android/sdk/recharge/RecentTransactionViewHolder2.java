/*
 * Adds mobile, operator and recharge amount text to the shared transaction row, on top of the base
 * class's date and repeat-button binding.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;

import android.view.View;

class RecentTransactionViewHolder2 extends TransactionViewHolder {

    RecentTransactionViewHolder2(View itemView, View.OnClickListener clickListener) {
        super(itemView, clickListener);
    }

    @Override
    void bind(Transaction transaction) {
        super.bind(transaction);

        // The data must contain "mobile", "operator" and "recharges"; a missing key gives null
        // from JsonObject.get, and the getAsString call then throws.
        String mobile = transaction.getData().get("mobile").getAsString();
        title.setText(amount.getContext().getString(R.string.phone_num, mobile));

        String operator = transaction.getData().get("operator").getAsString();
        subtitle.setText(amount.getContext().getString(R.string.operator_txt, operator));

        String recharges = transaction.getData().get("recharges").getAsString();
        amount.setText(amount.getContext().getString(R.string.amount_string, recharges));
    }
}
