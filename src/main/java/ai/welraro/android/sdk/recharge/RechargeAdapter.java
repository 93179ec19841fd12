/*
 * Drives the recharge screen's list. Position 0 is the form, position 1 is a header with a loading
 * indicator, and every later position is a recent transaction. The form state (form,
 * operatorDetails, formEnabled) lives here and is pushed into the form holder on each bind, so
 * callers change it through the setters and then call notifyItemChanged(0). loadTransaction
 * refills the form from a past transaction's JSON; for bill-fetch forms it also removes the amount
 * field and asks the callback to submit. setTransactions ends the loading state.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.recharge.bill.RechargeField;
import ai.welraro.android.sdk.recharge.bill.RechargeForm;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.List;

class RechargeAdapter extends RecyclerView.Adapter {

    private RechargeForm form;
    private RechargeOption operatorDetails;
    private List<Transaction> transactions;
    private int serviceType;
    private RechargeHost formListener;
    private View.OnClickListener repeatListener;
    private boolean formEnabled;
    private Transaction lastTransaction;
    /**
     * Starts as true so that the header shows its progress indicator until setTransactions is
     * called, even when that call passes null.
     */
    private boolean loading;
    private RechargePresenter.RechargeView callback;

    RechargeAdapter(int serviceType, Transaction lastTransaction, RechargeHost listener, View.OnClickListener repeatListener, RechargePresenter.RechargeView callback) {
        this.serviceType = serviceType;
        this.formListener = listener;
        this.repeatListener = repeatListener;
        this.lastTransaction = lastTransaction;
        this.callback = callback;
        loading =true;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        final Context context = parent.getContext();

        switch (viewType) {
            // These view types match the values returned by getItemViewType: 0 for the form, 1 for
            // the header, and anything else for a transaction row.
            case 0:
                holder = new RechargeFormViewHolder(LayoutInflater.from(context).inflate(R.layout.service_form_item, parent, false), formListener, serviceType, callback);
                break;
            case 1:
                holder = new ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.recharge_recent_header_item, parent, false));
                break;
            default:
                holder = new RecentTransactionViewHolder(LayoutInflater.from(context).inflate(R.layout.recharge_recent_item, parent, false), repeatListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                ((RechargeFormViewHolder) holder).setSelectedOperator(operatorDetails);
                // Until a form is set, only the selected operator is pushed into the holder, and
                // the fields, labels and progress state are left as they are.
                if (form != null) {
                    ((RechargeFormViewHolder) holder).setButtonLabels(form.getIncompleteButtonValue(),form.getCompleteButtonValue());
                    ((RechargeFormViewHolder) holder).setPaymentInProgress(form.getBillFetch());
                    ((RechargeFormViewHolder) holder).renderFields(form.getFields());
                    ((RechargeFormViewHolder) holder).showProgress(formEnabled);
                }
                break;
            case 1:
                ((ProgressViewHolder) holder).hideProgress(!loading);
                break;
            case 2:
                ((RecentTransactionViewHolder) holder).bind(transactions.get(position - 2));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With at least one transaction the count is the list size plus 2, for example 3
        // transactions give 5 rows. With none, or with null, only the form row exists and the
        // header is not shown.
        return transactions != null && !transactions.isEmpty() ? transactions.size() + 2 : 1;
    }

    void addFormFields(List<RechargeField> fields){
        // Requires that a form has been set first, and appends to its current field list.
        form.getFields().addAll(fields);
    }

    void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
        loading = false;
        // The newest transaction prefills the form only when the adapter was not constructed with
        // a transaction to repeat, so an explicit repeat is never overwritten.
        if (transactions !=null && transactions.size() > 0 && lastTransaction ==null)
            loadTransaction(transactions.get(0));
        notifyDataSetChanged();
    }

    void loadTransaction(Transaction transaction) {
        // Any missing key or parse error is logged and swallowed. A failure before the form is
        // assigned leaves the previous form and operator in place.
        try {
            JsonObject transactionData = transaction.getData();
            RechargeForm parsedForm = new Gson().fromJson(transactionData, RechargeForm.class);

            // The formFields JSON is parsed on its own into a typed list, and that list replaces
            // whatever the whole-object parse placed in the form's fields.
            List<RechargeField> formFields = new Gson().fromJson(transactionData.get("formFields").toString(), new TypeToken<List<RechargeField>>() {
            }.getType());

            parsedForm.setFields(formFields);

            String operatorName = transactionData.get("operator_name").getAsString();
            String operatorValue = transactionData.get("operator").getAsString();
            form = parsedForm;
            operatorDetails = new RechargeOption();
            operatorDetails.setOptionName(operatorName);
            operatorDetails.setOptionValue(operatorValue);

            // For bill-fetch forms the amount comes back from the server, so the amount field is
            // dropped and the remaining fields are submitted at once through the callback.
            if (form.getBillFetch()){
                removeAmountField();
                callback.onFormReady(form.getFields(), operatorValue);
            }


            // Runs after the callback so that the form holder is rebound with both the new fields
            // and any progress state the callback set.
            notifyItemChanged(0);

        } catch (Exception e) {
            AnalyticUtils.logException(e);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only the first two positions are fixed rows; every position from 2 on maps to a
        // transaction.
        if (position == 0) {
            return 0;
        }
        else if (position == 1) {
            return 1;
        }
        else {
            return 2;
        }
    }

    void setForm(RechargeForm form){
        this.form = form;
    }

    void setFormEnabled(boolean enabled){
        formEnabled = enabled;
    }

    void setOperatorDetails(RechargeOption details){
        operatorDetails = details;
    }

    void removeAmountField(){
        // Removing through the iterator avoids a ConcurrentModificationException and deletes every
        // field keyed "amount", not only the first.
        Iterator<RechargeField> iterator = form.getFields().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getFieldKey().equals("amount")) {
                iterator.remove();
            }
        }
    }

    void updateFieldValue(String name, String value){
        // Every field with a matching key gets the value; if no field matches, nothing changes,
        // but row 0 is still rebound.
        for(int i =0;i<form.getFields().size();i++){
            RechargeField field = form.getFields().get(i);
            if(field.getFieldKey().equals(name)){
                field.setUserValue(value);
            }
        }
        notifyItemChanged(0);
    }

    void setFormFields(List<RechargeField> fields){
        form.setFields(fields);
    }
}
