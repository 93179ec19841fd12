/*
 * An abstract fragment that takes its host activity as a RechargeHost and reads a service type
 * from its arguments. While resumed, it listens for a local broadcast about transaction data. When
 * the broadcast's fetch flag is true, it asks the host for the transactions of its service type
 * and passes them to onTransactionsFetched. Otherwise it only calls onTransactionsUpdated.
 * Subclasses implement those two callbacks.
 */
package ai.welraro.android.sdk.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

public abstract class BaseRechargeFragment extends Fragment implements RechargeActivity.ProviderResultReceiver {

    protected RechargeHost parentListener;

    protected int serviceType;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        // The host is checked and stored at attach time so the receiver can call parentListener
        // later; a host that is not a RechargeHost fails as soon as the fragment attaches.
        if (activity instanceof RechargeHost) {
            parentListener = (RechargeHost) activity;
        } else {
            throw new RuntimeException("Parent Activity must implement required listener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, serviceType keeps its default of 0, and that is the value passed to
        // getTransactions.
        if (getArguments() != null) {
            serviceType = getArguments().getInt("serviceType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only between
        // resume and pause, so the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter("intent_extra_key_transaction_data_filter");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(transactionReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(transactionReceiver);
    }

    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra reads as false and takes the update-only path.
            boolean extra = intent.getBooleanExtra("intent_extra_key_transaction_fetch_extra", false);
            if (extra) {
                // now you can fetch the transactions
                BaseRechargeFragment.this.onTransactionsFetched(parentListener.getTransactions(serviceType));
            } else {
                BaseRechargeFragment.this.onTransactionsUpdated();
            }
        }
    };

    protected abstract void onTransactionsUpdated();

    protected abstract void onTransactionsFetched(List<Transaction> transactions);
}
