/*
 * Turns submitted form fields into a bill-due request and reports the result to the view.
 * submitForm flattens every field except amount into key/value pairs and adds the operator.
 * submitRequest then adds the merchant name, wraps the object under "data" and enqueues the call.
 * A successful response's "formfields" array goes to onFormFieldsLoaded; an unsuccessful response
 * or a failed call goes to showError with "server" or "Internet". The lifecycle methods do
 * nothing.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.recharge.bill.RechargeField;

import android.support.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RechargePresenterImpl implements RechargePresenter {

    private final RechargeView view;
    private final int serviceType;

    RechargePresenterImpl(RechargeView view, int serviceType) {
        this.view = view;
        this.serviceType = serviceType;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    private void submitRequest(JsonObject requestData) {
        JsonObject data = new JsonObject();
        // The merchant name is added to the caller's object itself before that object is nested
        // under "data".
        requestData.addProperty("merchant", getProviderName());
        data.add("data", requestData);
        Call<JsonObject> getFormFields = ServiceGenerator.createService(RechargeApi2.class).getBillPaymentDueAmount(data);
        getFormFields.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (Validate.isResponseSuccessful(response)) {
                    List<RechargeField> fields = parseFormFields(response.body());
                    view.onFormFieldsLoaded(fields);
                } else {
                    // These strings become the error dialog's tag in RechargeFragment.showError.
                    view.showError("server");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                view.showError("Internet");
            }
        });
    }

    @VisibleForTesting
    boolean isAmountField(RechargeField field) {
        return field.getFieldKey().equals("amount");
    }

    @Override
    public void submitForm(List<RechargeField> fieldUiData, String operatorValue) {
        JsonObject fieldsData = new JsonObject();
        for (RechargeField field : fieldUiData) {
            // The amount field is never sent. For example, consumer_no=123 and amount=500 with
            // operator X produce {"consumer_no":"123","operator":"X"}.
            if (!isAmountField(field))
                fieldsData.addProperty(field.getFieldKey(), field.getUserValue());
        }
        fieldsData.addProperty("operator", operatorValue);
        submitRequest(fieldsData);
    }

    @VisibleForTesting
    String getProviderName(){
        // Any service type other than 1 maps to the electricity merchant.
        return serviceType == 1 ? "oxigen_dth" : "oxigen_electricity";
    }

    List<RechargeField> parseFormFields(JsonObject body) {
        // The response key is all lowercase, unlike the formFields key in stored transaction data.
        // If the key is missing, this line throws inside onResponse.
        JsonArray formFieldsJson = body.get("formfields").getAsJsonArray();
        Type listType = new TypeToken<List<RechargeField>>() {
        }.getType();
        return new Gson().fromJson(formFieldsJson, listType);
    }
}
