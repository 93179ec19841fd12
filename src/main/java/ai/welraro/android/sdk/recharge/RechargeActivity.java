package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.SdkBaseActivity;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.recharge.bill.RechargeForm;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * Recharge and bill payment screen: page 0 is the mobile recharge, page 1 DTH and page 2
 * electricity (WelraroLib.RECHARGE, DTH, ELECTRICITY). The int extra
 * "intent_extra_key_recharge_type" picks the page shown first. The screen loads the past DTH and
 * electricity transactions for the pages, shows the provider list when a page asks for it, and
 * starts payment and the field-option search for them.
 */
public class RechargeActivity extends SdkBaseActivity implements RechargeHost, RechargePresenter2.RechargeView {

    /**
     * Implemented by the pages that take the provider the user picked, with its form.
     */
    public interface ProviderResultReceiver {
        void onProviderChosen(RechargeOption rechargeOption, RechargeForm form);
    }

    /**
     * Int page index: 0 mobile, 1 DTH, 2 electricity.
     */
    static final String INTENT_EXTRA_KEY_RECHARGE_TYPE = "intent_extra_key_recharge_type";
    /**
     * The field-option search; RechargeFragment reads its result for this code.
     */
    private static final int REQUEST_CODE_FIELD_OPTIONS = 4;

    private RechargePresenter2 presenter;
    private ViewPager viewPager;
    private RechargePagerAdapter pagerAdapter;
    private List<Transaction> dthTransactions;
    private List<Transaction> electricityTransactions;
    private View providerPicker;
    private View providerProgress;
    private ServiceProviderAdapter providerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An early return leaves every field null, which is why onBackPressed checks
        // providerPicker before using it.
        if (shouldReturnFromOnCreate()) return;
        setContentView(R.layout.welraro_activity_recharge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.welraro_recharge_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Made before the provider adapter below, which is built with it.
        presenter = new RechargePresenter3(this);

        viewPager = (ViewPager) findViewById(R.id.recharge_view_pager);
        pagerAdapter = new RechargePagerAdapter(getSupportFragmentManager());
        // All three pages stay created, so each gets the transaction broadcasts.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.recharge_tabs);
        // Tabs are created from the adapter here, so their texts can only be set after this call.
        tabLayout.setupWithViewPager(viewPager, false);
        // The order must follow the pages. If the adapter has fewer than three pages, getTabAt
        // returns null and this loop throws.
        int[] titles = {R.string.welraro_recharge_tab_mobile, R.string.welraro_recharge_tab_dth, R.string.welraro_recharge_tab_electricity};
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        int page = getIntent().getIntExtra(INTENT_EXTRA_KEY_RECHARGE_TYPE, 0);
        // Clamped: a missing extra, or a value such as 5 or -1, opens page 0 instead of failing in
        // the pager.
        viewPager.setCurrentItem(page >= 0 && page < pagerAdapter.getCount() ? page : 0);

        providerPicker = findViewById(R.id.recharge_provider_picker);
        providerProgress = findViewById(R.id.recharge_provider_progress);
        RecyclerView providerList = (RecyclerView) findViewById(R.id.recharge_provider_list);
        providerList.setLayoutManager(new LinearLayoutManager(this));
        providerAdapter = new ServiceProviderAdapter(presenter);
        providerList.setAdapter(providerAdapter);

        // Loads the pages' transaction lists at start; the same call runs again after a successful
        // payment.
        presenter.searchOperator("");
    }

    @Override
    public List<Transaction> getTransactions(int rechargeType) {
        // Only 1 and 2 have lists. 0 and any other value give null, as do both types before
        // onTransactionsLoaded has run.
        return rechargeType == 1 ? dthTransactions : rechargeType == 2 ? electricityTransactions : null;
    }

    /**
     * Pages call this with no list to have the user pick a provider of their type.
     */
    @Override
    public void showTransactionLists(List transactionList, final int rechargeType) {
        // Old providers are cleared first so a list of the previous type is not shown while the
        // new one loads.
        providerAdapter.setOperators(null);
        providerAdapter.setRechargeType(rechargeType);
        providerAdapter.notifyDataSetChanged();
        providerPicker.setVisibility(View.VISIBLE);
        providerProgress.setVisibility(View.VISIBLE);
        // On error the whole picker closes with a toast. On success the progress hides and the
        // list fills in. Reopening resets both views.
        presenter.loadPlans(rechargeType, new RechargePresenter2.DataCallback<RechargeOption>() {
            @Override
            public void onError(String error) {
                providerPicker.setVisibility(View.GONE);
                Toast.makeText(RechargeActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(List<RechargeOption> data) {
                providerProgress.setVisibility(View.GONE);
                providerAdapter.setOperators(data);
                providerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void submitPayment(PaymentSmartAction paymentSmartAction, int rechargeType) {
        // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT, which reloads the
        // lists on RESULT_OK.
        Router.proceedToPayment(this, paymentSmartAction, RechargeSelfServeView.REQUEST_CODE_PAYMENT);
    }

    @Override
    public void submitForm(String fieldKey, JsonArray array) {
        // The picked option comes back in onActivityResult under REQUEST_CODE_FIELD_OPTIONS.
        RechargeSearchActivity.launch(this, array, fieldKey, REQUEST_CODE_FIELD_OPTIONS);
    }

    /**
     * The provider picked in the list: its form is fetched and handed to the page of its type.
     */
    @Override
    public void onPlanSelected(final RechargeOption plan, final int page) {
        // Closed before the form request, so on failure only the toast remains and the user must
        // open the picker again.
        providerPicker.setVisibility(View.GONE);
        presenter.submitRecharge(page, plan, PrefUtils.getUserId(this), new ai.welraro.android.sdk.Callback<RechargeForm>() {
            @Override
            public void success(RechargeForm form) {
                // If that page has no fragment, or it is not a ProviderResultReceiver, the form is
                // dropped without notice.
                Fragment fragment = pagerAdapter.getFragment(page);
                if (fragment instanceof ProviderResultReceiver) {
                    ((ProviderResultReceiver) fragment).onProviderChosen(plan, form);
                }
            }

            @Override
            public void failure(WelraroException exception) {
                Toast.makeText(RechargeActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onReady() {
        // No lists yet: the pages are told there is nothing to read.
        sendTransactionBroadcast(false);
    }

    @Override
    public void onTransactionsLoaded(List<Transaction> dth, List<Transaction> electricity) {
        // Stored before the broadcast, so a page that calls getTransactions from its receiver sees
        // the new lists.
        dthTransactions = dth;
        electricityTransactions = electricity;
        sendTransactionBroadcast(true);
    }

    /**
     * Tells the pages that transactions can be read from this host (true), or that there are none
     * to show (false).
     */
    private void sendTransactionBroadcast(boolean fetched) {
        // The action and extra key must match the pages' receivers. A local broadcast only reaches
        // receivers in this process.
        Intent intent = new Intent("intent_extra_key_transaction_data_filter");
        intent.putExtra("intent_extra_key_transaction_fetch_extra", fetched);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FIELD_OPTIONS) {
            // Goes to the page shown now, so switching pages while the search is open hands the
            // result to another page.
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            // Keeps field-option results from also reaching page 0.
            return;
        }
        // Contact pick, plan browse and payment results belong to the mobile recharge page.
        RechargeFragment2 rechargeFragment = (RechargeFragment2) pagerAdapter.getFragment(0);
        // Null when page 0 has no fragment. The result is then not forwarded, though a payment
        // still triggers the reload below.
        if (rechargeFragment != null) {
            rechargeFragment.forwardActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == RechargeSelfServeView.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            // A payment adds a transaction, so the pages' lists are loaded again.
            presenter.searchOperator("");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open provider picker. providerPicker is null if onCreate returned
        // early.
        if (providerPicker != null && providerPicker.getVisibility() == View.VISIBLE) {
            providerPicker.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
