/*
 * Hosts a recharge form followed by the user's past transactions in a single RecyclerView.
 * onFinishInflate loads operator and circle names from resources. init inflates the layout, seeds
 * a RechargeAdapter2 with a RechargeForm header and requests transactions; finished ones are
 * appended, or, when there are none, loading stops and the cached user's phone is prefilled.
 * Results from the contact picker and the plan browser are recorded by activityResult and applied
 * only in resume, so the host must forward both calls. Every change to the form is made by reading
 * the adapter's header, mutating it and setting it back.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.Validate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.AttrRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@Keep
public final class RechargeSelfServeView extends LinearLayout {

    /**
     * These arrays are filled only in onFinishInflate, so they stay null when the view is built in
     * code rather than inflated.
     */
    public String[] operatorNames;
    public String[] circleNames;
    /**
     * Holds the result intent between activityResult and resume. resume sets it back to null.
     */
    private Intent data;


    public RechargeSelfServeView(@NonNull Context context) {
        super(context);
    }

    public RechargeSelfServeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RechargeSelfServeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        operatorNames = getResources().getStringArray(R.array.operator_name);
        circleNames = getResources().getStringArray(R.array.circle_name);
    }

    public void init(int businessId) {
        // Inflating with attachToRoot true adds the layout as a child of this view, and the
        // RecyclerView is then found inside it.
        recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.view_recharge_self_serve, this, true).findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        List<RechargeContract> initialData = new ArrayList<>();
        // The RechargeForm built from businessId is the first adapter item. setPhone and
        // onPlanSelected edit it through getHeader and setHeader.
        initialData.add(new RechargeForm(businessId));
        // The callback field is declared further down, but instance field initialisers run during
        // construction, so it is already set here.
        rechargeAdapter = new RechargeAdapter2(initialData, callback);
        recyclerView.setAdapter(rechargeAdapter);

        RechargeApi2 api = ServiceGenerator.createService(RechargeApi2.class);
        retrofit2.Callback<JsonObject> callback = new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any unsuccessful response falls back to the no-transactions path.
                if (response == null || !response.isSuccessful()) {
                    onNoTransactions();
                    return;
                }

                List<Transaction> transactions = IOUtils.getTransactionsFromResponse(response);
                if (transactions == null || transactions.isEmpty()) {
                    onNoTransactions();
                    return;
                }

                List<Transaction> transactionsToShow = new ArrayList<>();
                for (Transaction transaction : transactions) {
                    // Transactions with purchase status 2 (isInProgress) are left out of the list.
                    if (!transaction.isInProgress()) {
                        transactionsToShow.add(transaction);
                    }
                }
                if (transactionsToShow.isEmpty()) {
                    onNoTransactions();
                    return;
                }

                rechargeAdapter.addTransactions(transactionsToShow);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onNoTransactions();
            }

            // Stops the adapter's loading state, then prefills the form with the cached user's
            // phone when a user is cached.
            private void onNoTransactions() {
                rechargeAdapter.stopLoading();
                User user = WelraroCache.INSTANCE.getUser();
                if (user != null) {
                    setPhone(user.getPhone());
                }
            }
        };
        // The request is asynchronous, so the form header is already shown while the transactions
        // load.
        api.getTransactions("1,2", "smartapp").enqueue(callback);
    }

    /**
     * When the adapter reports success with a view, the list scrolls smoothly back to position 0.
     * Failures are ignored.
     */
    private Callback<View> callback = new Callback<View>() {
        @Override
        public void success(View response) {
            scrollToTop(response);
        }

        public void scrollToTop(View view) {
            recyclerView.smoothScrollToPosition(0);
        }

        @Override
        public void failure(WelraroException exception) {

        }


    };
    private RechargeAdapter2 rechargeAdapter;
    private RecyclerView recyclerView;

    private void setPhone(String phone) {
        RechargeForm header = rechargeAdapter.getHeader();
        header.mobile = phone;
        rechargeAdapter.setHeader(header);
    }

    /**
     * Missing extras fall back to -1 for the plan and category ids and 0 for amount and validity.
     * The caption is the validity as text, so 28 becomes "28". serviceName is replaced only when
     * plan_name is non-empty, while label always takes plan_name, even when it is null.
     */
    private void onPlanSelected(Intent data) {
        RechargeForm header = rechargeAdapter.getHeader();
        header.selectedPlanId = data.getIntExtra("planId", -1);
        header.note = data.getStringExtra("plan_category");
        header.selectedCategoryId = data.getIntExtra("categoryId", -1);
        header.label = data.getStringExtra("plan_name");
        header.caption = String.valueOf(data.getIntExtra("validity", 0));
        header.ready = true;
        header.amount = data.getIntExtra("amount", 0);
        header.circle = data.getStringExtra("circle");
        header.operator = data.getStringExtra("operator");
        header.loading = true;
        if (Validate.notNullNonEmpty(data.getStringExtra("plan_name"))) {
            header.serviceName = data.getStringExtra("plan_name");
        }
        rechargeAdapter.setHeader(header);
    }

    @Nullable
    private String getPhoneNumberFromUri(Intent data) {
        Uri uri = data.getData();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor c = null;
        try {
            c = getContext().getContentResolver().query(uri, projection, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int numberColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (!c.isNull(numberColumn)) {
                    // Whitespace is removed and then every non-digit. "+91 98765 43210" becomes
                    // "919876543210" and then "9876543210", its last 10 digits. Shorter numbers
                    // are kept as they are. A number made only of symbols passes the emptiness
                    // check and ends up as an empty string.
                    String number = c.getString(numberColumn).trim().replaceAll("\\s", "");
                    if (!TextUtils.isEmpty(number)) {
                        number = number.replaceAll("[^0-9]", "");
                        // keep only the last 10 digits
                        if (number.length() >= 10) {
                            number = number.substring(number.length() - 10, number.length());
                        }
                        setPhone(number);
                    }
                }
            }
        } catch (SecurityException e) {
            AnalyticUtils.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * The host must start the contact picker and the plan browser with these request codes for
     * activityResult to recognise their results.
     */
    static final int REQUEST_CODE_PICK_CONTACT = 1;
    static final int REQUEST_CODE_BROWSE_PLAN = 2;
    static final int REQUEST_CODE_PAYMENT = 3;
    private boolean setPhoneOnResume;
    private boolean setSelectedPlanOnResume;

    public void activityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results that are not RESULT_OK are ignored and leave any pending data untouched.
        if (resultCode != Activity.RESULT_OK) { return; }
        this.data = data;
        if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            setPhoneOnResume = true;
        } else if (requestCode == REQUEST_CODE_BROWSE_PLAN) {
            setSelectedPlanOnResume = true;
        }
    }

    /**
     * Applies the pending contact or plan result, then resets its flag, so each result is applied
     * once. Both steps read the same stored intent before it is cleared.
     */
    public void resume() {
        if (setPhoneOnResume) {
            getPhoneNumberFromUri(data);
            setPhoneOnResume = false;
        }
        if (setSelectedPlanOnResume) {
            onPlanSelected(data);
            setSelectedPlanOnResume = false;
        }
        data = null;
    }
}
