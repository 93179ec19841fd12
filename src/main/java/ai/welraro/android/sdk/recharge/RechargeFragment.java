/*
 * Hosts the recharge form and recent transactions for one service type and acts as the view for
 * RechargePresenterImpl. onCreate reads an optional transaction to repeat and builds the
 * presenter. onCreateView builds the RechargeAdapter and prefills the form from that transaction.
 * Presenter callbacks and repeat taps change the adapter's form state and then refresh row 0. A
 * field value picked in another activity arrives in onActivityResult and is applied only in
 * onResume.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.recharge.bill.RechargeField;
import ai.welraro.android.sdk.recharge.bill.RechargeForm;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;
import ai.welraro.android.sdk.widget.EmojiDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeFragment extends BaseRechargeFragment implements RechargePresenter.RechargeView {
    private RechargeAdapter adapter;
    private RecyclerView recyclerView;
    private Transaction repeatTransaction;

    private RechargePresenter presenter;
    private String selectedValue;
    private String selectedName;

    public RechargeFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param serviceType of this recharge.
     * @param transaction to be prefilled with data from.
     * @return A new instance of fragment RechargeFragment.
     */
    public static RechargeFragment newInstance(int serviceType, Transaction transaction) {
        RechargeFragment fragment = new RechargeFragment();
        Bundle args = new Bundle();
        args.putInt("serviceType", serviceType);
        // The transaction may be null, in which case the form starts empty and the adapter may
        // later prefill it from the newest fetched transaction.
        args.putParcelable("transaction",transaction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            repeatTransaction = getArguments().getParcelable("transaction");
        }
        // The presenter holds this fragment as its view, and its callbacks reach the adapter,
        // which exists only after onCreateView.
        presenter = new RechargePresenterImpl(this,serviceType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.welraro_fragment_dth, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RechargeAdapter(serviceType, repeatTransaction, parentListener, repeatClickListener,this);
        recyclerView.setAdapter(adapter);
        // Passing the same transaction to the adapter constructor also stops setTransactions from
        // overwriting this prefill with the newest transaction.
        if (repeatTransaction != null)
            adapter.loadTransaction(repeatTransaction);
        return view;
    }

    @Override
    protected void onTransactionsFetched(List<Transaction> transactions) {
        adapter.setTransactions(transactions);
    }

    @Override
    protected void onTransactionsUpdated() {
        // Passing null ends the loading state and shrinks the list to the form row alone until
        // transactions are fetched again.
        adapter.setTransactions(null);
    }

    private View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The repeat button carries its Transaction as the view tag.
            final Transaction transaction = (Transaction) view.getTag();
            recyclerView.smoothScrollToPosition(0);
            // The Handler posts to the main thread's queue, and the form is refilled 500 ms after
            // the scroll toward row 0 has started.
            new Handler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.loadTransaction(transaction);
                        }
                    }, 500);
            // Any service type other than 1 is reported as electricity.
            String source = serviceType == 1 ? "SS_DTH" : "SS_Electricity";
            Map<String, Object> params = new HashMap<>();
            params.put("Source", source);
            AnalyticsManager.sendEvent("Recharge_Repeat_Tapped", params);
        }
    };

    @Override
    public void onProviderChosen(RechargeOption rechargeOption, RechargeForm form) {
        adapter.setForm(form);
        adapter.setOperatorDetails(rechargeOption);
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onFormFieldsLoaded(List<RechargeField> fields) {
        // The amount field is removed before the server's fields are appended, so a returned
        // amount field does not sit beside an old one. Setting formEnabled to false ends the
        // progress that onFormReady started, because formEnabled is what the form holder's
        // showProgress receives.
        adapter.removeAmountField();
        adapter.addFormFields(fields);
        adapter.setFormEnabled(false);
        adapter.notifyItemChanged(0);
        recyclerView.smoothScrollToPosition(1);
    }

    @Override
    public void onFormSubmit(ArrayList<ServiceFormFieldView> values, String provider) {
        // Only the model behind each field view is sent; the views themselves stay in the form.
        List<RechargeField> fields = new ArrayList<>();
        for (ServiceFormFieldView fieldView : values) {
            fields.add(fieldView.getOperatorField());
        }
        presenter.submitForm(fields, provider);
    }


    @Override
    public void onFormReady(List<RechargeField> fields, String operator) {
        // Called from RechargeAdapter.loadTransaction for bill-fetch forms. No refresh is needed
        // here, because loadTransaction calls notifyItemChanged(0) right after this callback.
        presenter.submitForm(fields,operator);
        adapter.setFormEnabled(true);
    }

    @Override
    public void updateFormFields(List<RechargeField> fields) {
        // The fields are replaced without a rebind; the new fields show only on the next
        // notifyItemChanged(0).
        adapter.setFormFields(fields);
    }

    /**
     * Implementation to pick field value from Bill Plans.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // The picked value is only stored here, and it is applied to the adapter in
                // onResume.
                if (requestCode == 4) {
                    selectedValue = data.getStringExtra("intent_extra_key_field_value");
                    selectedName = data.getStringExtra("intent_extra_key_field_name");
                }
            }
        }
    }

    /**
     * Implementation to pick value of field from Bill Plans.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both values must be present. Clearing them afterwards ensures the value is applied only
        // once, not on every resume.
        if(selectedValue!=null && selectedName!=null){
            adapter.removeAmountField();
            adapter.updateFieldValue(selectedName, selectedValue);
            adapter.notifyItemChanged(0);
            selectedValue = null;
            selectedName = null;
        }
    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Reports an error to the user: a toast when offline, otherwise an error dialog.
     *
     * @param type string used as the tag of the error dialog.
     */
    @Override
    public void showError(String type) {
        // The form's progress ends before the error is shown, whichever kind of error it is.
        adapter.setFormEnabled(false);
        adapter.notifyItemChanged(0);
        if (!AndroidUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getString(R.string.no_network_error), Toast.LENGTH_SHORT).show();
        } else {
            // The error type becomes the dialog tag, so "server" and "Internet" errors each show
            // at most one dialog at a time.
            showEmojiDialog(new String(Character.toChars(0x1F615)),getString(R.string.something_went_wrong),getString(R.string.message_server_error),getString(R.string.okay),type);
        }
    }

    private void showEmojiDialog(String emoji, String headerText, String messageText, String actionText, String tag) {
        // The dialog is shown only while the fragment is attached to an activity that is not
        // finishing, and only if no fragment with the same tag is already showing.
        if (getActivity() != null && !AndroidUtils.isFinishing(getActivity()) && getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null) {
            EmojiDialog emojiDialog = EmojiDialog.getInstance(emoji, headerText, messageText, "", actionText);
            emojiDialog.show(getActivity().getSupportFragmentManager(), tag);
        }
    }
}
