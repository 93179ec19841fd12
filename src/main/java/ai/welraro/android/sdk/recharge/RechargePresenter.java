/*
 * Contract between the recharge screen and its presenter: the view passes form fields to
 * submitForm, and the presenter reports back through RechargeView with the loaded fields. Errors,
 * such as showError, are reported through the BaseView methods that RechargeView inherits.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.common.BaseView;
import ai.welraro.android.sdk.recharge.bill.RechargeField;

import java.util.ArrayList;
import java.util.List;

interface RechargePresenter extends BasePresenter {

    void submitForm(List<RechargeField> values, String providerId);

    interface RechargeView extends BaseView {

        void onFormSubmit(ArrayList<ServiceFormFieldView> fieldValues, String providerId);

        void onFormReady(List<RechargeField> fields, String providerId);

        void onFormFieldsLoaded(List<RechargeField> fields);

        void updateFormFields(List<RechargeField> fields);
    }

}
