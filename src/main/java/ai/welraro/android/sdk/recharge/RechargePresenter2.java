package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.recharge.bill.RechargeForm;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import java.util.List;

/**
 * Presenter for the amount-driven recharge flow.
 */
interface RechargePresenter2 extends BasePresenter {
    void loadPlans(int amount, RechargePresenter2.DataCallback<RechargeOption> callback);

    void submitRecharge(int amount, RechargeOption payPlan, String bundleTag, Callback<RechargeForm> rechargeFormCallback);

    /**
     * The views argument is passed through so onPlanSelected can report which page to show.
     */
    void selectPlan(RechargeOption plan, int views);

    void searchOperator(String s);

    interface DataCallback<T> {
        void onError(String error);

        void onSuccess(List<T> data);
    }
    interface RechargeView {
        void onPlanSelected(RechargeOption plan, int page);
        void onReady();

        void onTransactionsLoaded(List<Transaction> transactions, List<Transaction> pending);
    }
}
