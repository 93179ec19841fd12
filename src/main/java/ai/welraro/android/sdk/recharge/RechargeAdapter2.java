/*
 * A RecyclerView adapter whose positions are fixed by role: 0 is the RechargeForm header, 1 is a
 * progress row backed by a null placeholder, and 2 onward are transactions. addTransactions fills
 * the header from the first transaction and appends the placeholder and the list. A tap on a row's
 * repeat button refills the header from that transaction and calls repeatCallback when the
 * merchant contains "smartapp"; otherwise it shows a toast. An analytics event is sent in both
 * cases.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.R;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RechargeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index 0 must hold a RechargeForm, because getHeader, fillHeader and the header bind cast it,
     * and every index from 2 on must hold a Transaction.
     */
    private List<RechargeContract> items;
    /**
     * Read by the progress row: false hides the bar.
     */
    private boolean loading;
    
    private Callback<View> repeatCallback;

    RechargeAdapter2(List<RechargeContract> items, Callback<View> repeatCallback) {
        this.items = items;
        this.repeatCallback = repeatCallback;
    }

    /**
     * The list of transactions must not be empty, since get(0) throws on an empty list. items
     * should hold only the header, so the null lands at index 1. For example, [form] plus 3
     * transactions becomes [form, null, t1, t2, t3], and getItemCount returns 5.
     */
    void addTransactions(List<Transaction> transactions) {
        fillHeader(transactions.get(0));
        // placeholder for the progress row at position 1
        items.add(null);
        items.addAll(transactions);
        loading = false;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View headerView = layoutInflater.inflate(
                        R.layout.recharge_header_item, parent, false);
                holder = new RechargeViewHolder(headerView);
                break;
            case 1:
                View progressView = layoutInflater.inflate(
                        R.layout.recharge_recent_header_item, parent, false);
                holder = new ProgressViewHolder(progressView);
                break;
            default:
                View transView = layoutInflater.inflate(R.layout.recharge_recent_item, parent, false);
                holder = new RecentTransactionViewHolder2(transView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TransactionViewHolder.bind set the bound transaction as this button's
                        // tag.
                        Transaction trans = (Transaction) v.getTag();
                        if (trans.getMerchant().contains("smartapp")) {
                            // fillHeader changes the form already at index 0; setHeader then puts
                            // it back at index 0 and notifies position 0 so the header row is
                            // rebound.
                            RechargeForm rechargeForm = fillHeader((Transaction) v.getTag());
                            setHeader(rechargeForm);
                            repeatCallback.success(v);
                        } else
                            Toast.makeText(v.getContext(), "Merchant invalid! Cannot proceed", Toast.LENGTH_SHORT).show();

                        // The event is sent whether or not the merchant check passed.
                        Map<String, Object> map = new HashMap<>();
                        map.put("Source", "SS_Recharge");
                        AnalyticsManager.sendEvent("Recharge_Repeat_Tapped", map);
                    }
                });
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                ((RechargeViewHolder) holder).bind(items.get(position));
                break;
            case 1:
                ((ProgressViewHolder) holder).hideProgress(!loading);
                break;
            case 2:
                ((RecentTransactionViewHolder2) holder).bind((Transaction) items.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on position, which is why the header and placeholder must
        // stay at 0 and 1.
        if (position == 0) return 0;
        if (position == 1) return 1;
        return 2;
    }

    RechargeForm getHeader() {
        return (RechargeForm) items.get(0);
    }

    /**
     * Copies mobile, recharge_type, operator, circle and recharges from the transaction's data
     * into the header form. recharges is parsed as an integer, so "199" gives 199, and a string
     * that is not an integer throws NumberFormatException. Any missing key throws before ready is
     * set.
     */
    RechargeForm fillHeader(Transaction transaction) {
        RechargeForm rechargeForm = (RechargeForm) items.get(0);
        JsonObject transData = transaction.getData();
        rechargeForm.mobile = transaction.getData().get("mobile").getAsString();
        rechargeForm.rechargeType = transData.get("recharge_type").getAsString();
        rechargeForm.operator = transData.get("operator").getAsString();
        rechargeForm.circle = transData.get("circle").getAsString();
        rechargeForm.amount = Integer.parseInt(transData.get("recharges").getAsString());
        // -1 for both is the same unset state the form starts with.
        rechargeForm.setOperatorId(-1);
        rechargeForm.setCircleId(-1);
        rechargeForm.ready = true;
        return rechargeForm;
    }

    /**
     * Replaces index 0 and notifies only that position; the other rows are not rebound.
     */
    void setHeader(RechargeForm rechargeForm) {
        items.remove(0);
        items.add(0, rechargeForm);
        notifyItemChanged(0);
    }

    /**
     * Rebinding position 1 with loading set to false hides the progress bar.
     */
    void stopLoading() {
        loading = false;
        notifyItemChanged(1);
    }
}
