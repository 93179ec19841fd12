/*
 * Renders and drives one recharge or bill-payment form inside a RecyclerView row. The host picks
 * an operator through setSelectedOperator. renderFields then binds one ServiceFormFieldView per
 * RechargeField between the row's first child and its last two children, reusing or inflating
 * views as needed. Field edits come back through onFieldValueChanged, which keeps the pay button's
 * enabled state and label current. A pay tap validates the fields and then either hands them to
 * the presenter's view for another form request or builds a PaymentSmartAction for the host, and
 * the amountFilled and labelActive flags decide which.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.recharge.bill.RechargeField;
import ai.welraro.android.sdk.recharge.bill.RechargeOption;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RechargeFormViewHolder extends RecyclerView.ViewHolder implements ServiceFormFieldView.FieldChangeListener,
        View.OnClickListener {
    private EditText providerEditText;
    private Button payButton;
    private RechargePresenter.RechargeView listener;
    private String secondaryLabel;
    /**
     * True once a bound field has the key amount. It is cleared when a new operator is picked or
     * when the amount row is dropped. Together with labelActive it decides whether a pay tap
     * requests the form again or pays.
     */
    private boolean amountFilled = false;
    private LinearLayout formContainer;
    /**
     * Holds the bound field views in form order, matching child indices 1 upward in formContainer.
     * It is null when the last renderFields call got a null or empty list.
     */
    private ArrayList<ServiceFormFieldView> serviceFormFields;
    private RechargeHost host;
    private int rechargeType;
    private RechargeOption selectedOperator;
    /**
     * Set only by setPaymentInProgress. It picks primaryLabel over secondaryLabel, and when
     * amountFilled is false it routes a pay tap to onFormSubmit.
     */
    private boolean labelActive;
    private String primaryLabel;
    private LinearLayout progressContainer;
    /**
     * The joined validation errors from the last validateFields call that found any, reported with
     * the proceed analytics event.
     */
    private String errorMessage;

    /**
     * Type 1 gets the service-provider hint, and every other type gets the electricity hint. Only
     * type 2 gets the bill pay label, while all other types get the recharge label. The item view
     * must be a LinearLayout, because it becomes formContainer.
     */
    RechargeFormViewHolder(View itemView,
                           RechargeHost host,
                           int rechargeType,
                           RechargePresenter.RechargeView listener) {
        super(itemView);
        providerEditText = itemView.findViewById(R.id.service_provider_et);
        payButton = itemView.findViewById(R.id.btn_pay);
        this.listener = listener;
        payButton.setOnClickListener(this);
        providerEditText.setOnClickListener(this);
        this.host = host;
        this.rechargeType = rechargeType;
        progressContainer = itemView.findViewById(R.id.progress_container);
        TextInputLayout textInputLayout = itemView.findViewById(R.id.service_provider_header);
        if (rechargeType == 1) {
            textInputLayout.setHint("Select Service Provider");
        } else {
            textInputLayout.setHint("Select Electricity Provider");
        }
        formContainer = ((LinearLayout) itemView);
        if (rechargeType == 2) {
            payButton.setText(itemView.getContext().getString(R.string.pay_btn_bill_text));
        } else {
            payButton.setText(itemView.getContext().getString(R.string.pay_btn_recharge_text));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pay) {
            if (validateFields()) {
                // When no amount row is bound and labelActive is set, the fields go back for
                // another form request. Progress then stays visible until showProgress(false) is
                // called.
                if (!amountFilled && labelActive) {
                    listener.onFormSubmit(serviceFormFields,
                            selectedOperator.getOptionValue());
                    showProgress(true);
                } else {
                    //Submit recharge with operator field
                    submitPayment();
                }
            }
            // Tracked on every pay tap, even when validation fails. With no operator chosen yet,
            // an empty operator name is reported.
            trackProceedTapped(selectedOperator != null ? selectedOperator.getOptionName() : "",
                    rechargeType, errorMessage);
        } else if (id == R.id.service_provider_et) {
            // The host receives a null list here, together with this row's recharge type.
            host.showTransactionLists(null, rechargeType);
        }
    }

    /**
     * Any type other than 2 is reported as DTH. A null error becomes an empty string, so the event
     * always carries all three keys.
     */
    private void trackProceedTapped(String operatorName, int rechargeType, String errorMessage) {
        String type = rechargeType == 2 ? "Electricity" : "DTH";
        if (errorMessage == null) {
            errorMessage = "";
        }
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("Operator", operatorName);
        eventData.put("Type", type);
        eventData.put("Which_Error", errorMessage);
        AnalyticsManager.sendEvent("Recharge_Proceed_Tapped", eventData);
    }

    /**
     * A null option is ignored. Picking an operator clears amountFilled, so with labelActive set
     * the next pay tap goes through onFormSubmit until an amount field is bound again.
     */
    void setSelectedOperator(RechargeOption option) {
        if (option != null) {
            providerEditText.setText(option.getOptionName());
            selectedOperator = option;
            amountFilled = false;
        }
    }

    /**
     * Fields occupy formContainer from child index 1 up to, but not including, the last two
     * children. Example: with 6 children (3 old fields) and 2 new fields, the loop rebinds indices
     * 1 and 2, stops at index 3 and removes 1 view. With 5 new fields it rebinds indices 1 to 3
     * and inflates two more at 4 and 5.
     */
    void renderFields(List<RechargeField>fields) {
        if (fields == null || fields.isEmpty()) {
            // Any old field views stay in the layout but are dropped from serviceFormFields. As a
            // result validateFields returns false and updatePayButtonState leaves the button as it
            // is.
            serviceFormFields = null;
        } else {
            // The button is disabled up front. updatePayButtonState at the end re-enables it only
            // if every new field already reports valid input.
            payButton.setEnabled(false);
            int formContainerChildCount = formContainer.getChildCount();
            int fieldCount = fields.size();
            serviceFormFields = new ArrayList<>(fields.size());
            // More than the three fixed children means field views from an earlier render are
            // present.
            if (formContainerChildCount > 3) {
                //Previous fields exist in layout. Reuse children instead of creating new views
                int fieldsAdded = 0;
                int nextChildIndex;
                for (nextChildIndex = 1;
                     nextChildIndex < formContainerChildCount - 2 && fieldsAdded < fieldCount;
                     nextChildIndex++,
                             fieldsAdded++) {
                    View child = formContainer.getChildAt(nextChildIndex);
                    ServiceFormFieldView serviceFormField =
                            (ServiceFormFieldView) child;
                    serviceFormField.clearField();
                    RechargeField field = fields.get(fieldsAdded);
                    int nextFieldKey = getNextFieldId(fieldsAdded, fields);
                    serviceFormField.bindField(field, nextFieldKey);
                    // An amount field sets amountFilled and switches the button to secondaryLabel.
                    markAmountField(field);
                    serviceFormField.setFieldChangeListener(this);
                    serviceFormFields.add(serviceFormField);
                }
                //Remove unused views if any
                //formContainerChildCount - 2 is the last element that will not be removed
                if (nextChildIndex < formContainerChildCount - 2) {
                    int countToRemove = formContainerChildCount - 2 - nextChildIndex;
                    formContainer.removeViews(nextChildIndex, countToRemove);
                }
                //Create and add missing views
                while (fieldsAdded < fieldCount) {
                    LayoutInflater inflater = LayoutInflater.from(formContainer.getContext());
                    ServiceFormFieldView serviceFormField =
                            (ServiceFormFieldView)
                                    inflater.inflate(R.layout.service_single_field_layout,
                                            formContainer,
                                            false);
                    serviceFormField.clearField();
                    RechargeField field = fields.get(fieldsAdded);
                    int nextFieldKey = getNextFieldId(fieldsAdded, fields);
                    serviceFormField.bindField(field, nextFieldKey);
                    markAmountField(field);
                    serviceFormField.setFieldChangeListener(this);
                    // The view is inserted right after the last bound field, so the two trailing
                    // fixed children stay last.
                    formContainer.addView(serviceFormField, nextChildIndex);
                    serviceFormFields.add(serviceFormField);
                    fieldsAdded++;
                    nextChildIndex++;
                }
            } else {
                //Add new fields
                int fieldsAdded = 0;
                // Index 0 holds the fixed first child, so new fields start at 1.
                int nextChildIndex = 1;
                while (fieldsAdded < fieldCount) {
                    LayoutInflater inflater = LayoutInflater.from(formContainer.getContext());
                    ServiceFormFieldView serviceFormField =
                            (ServiceFormFieldView)
                                    inflater.inflate(R.layout.service_single_field_layout,
                                            formContainer,
                                            false);
                    int nextFieldKey = getNextFieldId(fieldsAdded, fields);
                    serviceFormField.bindField(fields.get(fieldsAdded), nextFieldKey);
                    markAmountField(fields.get(fieldsAdded));
                    serviceFormField.setFieldChangeListener(this);
                    formContainer.addView(serviceFormField, nextChildIndex);
                    serviceFormFields.add(serviceFormField);
                    fieldsAdded++;
                    nextChildIndex++;
                }
            }
        }
        updatePayButtonState();
    }

    /**
     * Gives bindField the input type of the following field, or -1 for the last one. With 3
     * fields, position 1 returns the input type of the field at index 2, and position 2 returns
     * -1.
     */
    private int getNextFieldId(int position, List<RechargeField> fields) {
        return position + 1 < fields.size() ? fields.get(position + 1).getInputType() : -1;
    }

    /**
     * The post-validation text shows while labelActive is set, and the pre-validation text shows
     * otherwise. Neither is applied until updateButtonText or markAmountField runs.
     */
    void setButtonLabels(String postValidationText, String preValidationText) {
        primaryLabel = postValidationText;
        secondaryLabel = preValidationText;
    }

    /**
     * Calls validate on every field without stopping at the first failure. It returns false when
     * no fields are bound.
     */
    private boolean validateFields() {
        boolean isValid = false;
        if (serviceFormFields != null && serviceFormFields.size() > 0) {
            isValid = true;
            StringBuilder errorMessages = new StringBuilder();
            for (ServiceFormFieldView serviceFormField : serviceFormFields) {
                boolean fieldValid = serviceFormField.validate();
                // isValid only ever moves from true to false, so one invalid field makes the whole
                // form invalid.
                if (fieldValid && isValid) {
                    isValid = true;
                } else {
                    isValid = false;
                }
                if (!fieldValid) {
                    String error = serviceFormField.getError();
                    if (!TextUtils.isEmpty(error)) {
                        errorMessages.append(error).append(", ");
                    }
                }
            }
            // errorMessage is replaced only when at least one error text was collected; the texts
            // are joined with ", ".
            if (errorMessages.toString().length() > 0) {
                errorMessage = StringUtils.removeDanglingDelimiter(", ", errorMessages).toString();
            }
        }
        return isValid;
    }

    /**
     * Each field is serialized into formFields and also written as a top-level key/value pair. An
     * amount that fails to parse or is zero sets an error on that field and returns before the
     * host is called.
     */
    private void submitPayment() {
        int businessId = DataHelper.getBusiness("rechargechannel").getId();
        float orderAmount = 0;
        JsonObject data = new JsonObject();
        JsonArray formFields = new JsonArray();

        Gson gson = new Gson();
        for (ServiceFormFieldView field : serviceFormFields) {
            RechargeField operatorField = field.getOperatorField();
            // matches takes a regular expression that must cover the whole key, so only a key
            // exactly equal to amount or unique_id is picked up.
            if (operatorField.getFieldKey().matches("amount")) {
                try {
                    orderAmount = Float.valueOf(operatorField.getUserValue());
                } catch (NumberFormatException e) {
                    field.setError("Please Enter a valid amount");
                    return;
                }
                // Example: "0" or "0.00" parses to 0 and is rejected, while "150.5" is added as
                // the number 150.5.
                if (orderAmount != 0) {
                    data.addProperty("amount", orderAmount);
                } else {
                    field.setError("Amount can not be 0");
                    return;
                }
            }
            if (operatorField.getFieldKey().matches("unique_id")) {
                data.addProperty("unique_id", operatorField.getUserValue());
            }
            JsonElement formField = gson.toJsonTree(operatorField);
            formFields.add(formField);
            // Gson's addProperty replaces an existing key. For amount and unique_id, this write
            // therefore leaves the user's string value in place of the value added above.
            data.addProperty(operatorField.getFieldKey(), operatorField.getUserValue());
        }

        data.addProperty("operator", selectedOperator.getOptionValue());
        data.addProperty("operator_name", selectedOperator.getOptionName());
        data.add("formFields", formFields);

        String productName, merchant, remark;
        // Type 2 gets the electricity product name and type 1 the DTH merchant. Any other type
        // takes the DTH product name and the electricity merchant.
        if (rechargeType == 2) {
            productName = "Electricity Bill Payment at Acme";
        } else {
            productName = "DTH Recharge at Acme";
        }
        if (rechargeType == 1) {
            merchant = "oxigen_dth";
            remark = "Oxigen DTH Bill Payment";
        } else {
            merchant = "oxigen_electricity";
            remark = "Oxigen Electricity Bill Payment";
        }

        data.addProperty("product_name", productName);

        // The same business id serves as both target and origin. The amount is the parsed value,
        // or 0 if the form had no amount field.
        PaymentSmartAction paymentSmartAction = new PaymentSmartAction(businessId)
                .amount(orderAmount)
                .originBusinessId(businessId)
                .merchant(merchant)
                .platform(0)
                .remark(remark)
                .userId(PrefUtils.getUserId(payButton.getContext()))
                .data(data);
        host.submitPayment(paymentSmartAction, rechargeType);
    }

    /**
     * This is the only place labelActive is set, and it refreshes the button text to match.
     */
    void setPaymentInProgress(boolean inProgress) {
        labelActive = inProgress;
        updateButtonText();
    }

    /**
     * Only a change to a non-amount field while labelActive is set can drop the amount row and
     * reset amountFilled. The pay button state is re-evaluated for every key.
     */
    @Override
    public void onFieldValueChanged(String key) {
        if (!key.equals("amount")) {
            if (labelActive) {
                //Remove the amount row
                int index = serviceFormFields.size();
                View view = formContainer.getChildAt(index);
                try {
                    ServiceFormFieldView fieldView = ((ServiceFormFieldView) view);
                    RechargeField operatorField = fieldView.getOperatorField();
                    if (operatorField.getFieldKey().equals("amount")) {
                        final int finalIndex = index;
                        // The view is removed on a Handler 200 ms later, but the list entry is
                        // removed at once. Validation and the button state stop counting the
                        // amount row immediately.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                formContainer.removeViewAt(finalIndex);
                            }
                        }, 200);
                        serviceFormFields.remove(index - 1);
                        amountFilled = false;
                    }
                } catch (ClassCastException exception) {
                    AnalyticUtils.logException(exception);
                }
            }
            updateButtonText();
        }
        updatePayButtonState();
    }

    /**
     * The current field values reach the listener through updateFormFields before the host posts
     * requestUrl and array.
     */
    @Override
    public void onFieldOptionsRequested(String requestUrl, JsonArray array) {
        //Fill serviceField array with values
        listener.updateFormFields(collectOperatorFields());
        host.submitForm(requestUrl, array);
    }

    /**
     * Calls notifyValueChanged on each field before reading its RechargeField, keeping form order.
     * serviceFormFields must be non-null here.
     */
    private List<RechargeField> collectOperatorFields() {
        List<RechargeField> fieldList = new ArrayList<>(serviceFormFields.size());
        for (ServiceFormFieldView field : serviceFormFields) {
            field.notifyValueChanged();
            fieldList.add(field.getOperatorField());
        }
        return fieldList;
    }

    /**
     * Enables pay only when every bound field reports valid input. With no bound list, the button
     * keeps its current state.
     */
    private void updatePayButtonState() {
        if (serviceFormFields != null) {
            int validFields = 0;
            for (int i = 0; i < serviceFormFields.size(); i++) {
                if (serviceFormFields.get(i).isValidInput()) {
                    validFields++;
                }
            }
            if (validFields == serviceFormFields.size()) {
                payButton.setEnabled(true);
            } else {
                payButton.setEnabled(false);
            }
        }
    }

    /**
     * show is passed as the disabled flag, so the fields are locked while the progress bar
     * replaces the pay button and unlocked when it is hidden. The indeterminate drawable is tinted
     * white on each show.
     */
    void showProgress(boolean show) {
        setFieldsEnabled(show);
        if (show) {
            payButton.setVisibility(View.GONE);
            ProgressBar progressBar = ((ProgressBar) progressContainer.findViewById(R.id.dth_ele_pb));
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            progressContainer.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
        }
    }

    private void setFieldsEnabled(boolean disabled) {
        if (serviceFormFields != null) {
            for (int i = 0; i < serviceFormFields.size(); i++) {
                serviceFormFields.get(i)
                        .setFieldEnabled(!disabled);
            }
        }
    }

    private void updateButtonText() {
        if (labelActive) {
            payButton.setText(primaryLabel);
        } else {
            payButton.setText(secondaryLabel);
        }
    }

    /**
     * secondaryLabel is shown as soon as an amount field is bound, whatever labelActive is.
     */
    private void markAmountField(RechargeField rechargeField) {
        if ("amount".equals(rechargeField.getFieldKey())) {
            amountFilled = true;
            payButton.setText(secondaryLabel);
        }
    }
}
