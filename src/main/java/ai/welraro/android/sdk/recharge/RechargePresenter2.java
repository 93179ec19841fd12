/*
 * Defines the contract between a recharge presenter and its view: the view asks for plans,
 * submission, plan selection and operator search, and results come back asynchronously through
 * DataCallback, a Callback of RechargeForm, or the RechargeView methods.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.recharge.bill.RechargeForm;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import java.util.List;

interface RechargePresenter2 extends BasePresenter {
    void loadPlans(int rechargeTypeId, RechargePresenter2.DataCallback<RechargeOption> callback);

    void submitRecharge(int rechargeTypeId, RechargeOption operator, String userId, Callback<RechargeForm> rechargeFormCallback);

    /**
     * The recharge type id is passed through so onPlanSelected can report which page to show.
     */
    void selectPlan(RechargeOption option, int rechargeTypeId);

    void searchOperator(String typedString);

    /**
     * Generic result channel: either an error message or the list of loaded items.
     */
    interface DataCallback<T> {
        void onError(String error);

        void onSuccess(List<T> data);
    }
    interface RechargeView {
        void onPlanSelected(RechargeOption plan, int page);
        void onReady();

        void onTransactionsLoaded(List<Transaction> dth, List<Transaction> electricity);
    }
}
