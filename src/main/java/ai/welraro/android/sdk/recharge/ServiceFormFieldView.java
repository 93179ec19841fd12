/*
 * A single input field of a service form, bound to a RechargeField. bindField sets the hint,
 * keyboard type, enabled state and initial text from the field's input-type code. Touches on date
 * fields open a date picker, and touches on option fields ask the FieldChangeListener to show
 * options. Every text change reports the field key to the listener and clears any visible error,
 * while losing focus or calling validate shows an error for empty or non-matching input.
 * onFinishInflate finds the child views and bindField sets operatorField, and most methods rely on
 * both.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.internal.StringUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.recharge.bill.RechargeField;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class ServiceFormFieldView extends FrameLayout implements TextWatcher, View.OnTouchListener {

    private TextInputLayout inputLayout;
    private TextInputEditText inputEditText;

    private RechargeField operatorField;
    private FieldChangeListener listener;

    public void setFieldChangeListener(FieldChangeListener listener) {
        this.listener = listener;
    }

    public ServiceFormFieldView(Context context) {
        this(context, null);
    }

    public ServiceFormFieldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceFormFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @CallSuper
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputLayout = (TextInputLayout) findViewById(R.id.field_wrapper);
        inputEditText = (TextInputEditText) findViewById(R.id.field_input);
        // The touch listener sees taps before the EditText does, which lets date and option fields
        // take over input.
        inputEditText.setOnTouchListener(this);
        inputEditText.addTextChangedListener(this);
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the error is shown only when the input is empty or fails the
                // field's regex. It is never cleared here; the next edit clears it in
                // afterTextChanged.
                if (!hasFocus) {
                    if (!isValidInput()) {
                        inputLayout.setError(String.format(getContext().getString(R.string.field_validation_error), operatorField.getFieldName()));
                    }
                }
            }
        });
    }

    public void bindField(RechargeField operatorField, int serviceType) {
        this.operatorField = operatorField;
        inputLayout.setHint(operatorField.getFieldName());

        // input types: 1 text, 2 number, 3 date, 4 options
        switch (operatorField.getInputType()) {
            // Any other code leaves the input type as inflated.
            case 1:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                break;
            case 2:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case 3:
                inputEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
                break;
            case 4:
                inputEditText.setInputType(InputType.TYPE_NULL);
                break;
        }

        // For these two service types the keyboard shows a Done action.
        if (serviceType == 3
                || serviceType == 4) {
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }

        // Read-only fields look like plain text, with a transparent background and 18sp text.
        if (!operatorField.isEditable()) {
            inputEditText.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            inputEditText.setTextSize(18);
        }
        inputEditText.setEnabled(operatorField.isEditable());
        // The field is prefilled only when it already carries a non-empty user value.
        if (Validate.notNullNonEmpty(operatorField.getUserValue())) {
            setDisplayTextFromOperatorField(operatorField);
        }
    }

    private void setDisplayTextFromOperatorField(RechargeField operatorField) {
        // Option fields store an option's value but display its name. If no option has the stored
        // value, the text is left unchanged.
        if (operatorField.getInputType() == 4 && operatorField.getValues() != null) {
            JsonArray values = operatorField.getValues();
            String serverValue = operatorField.getUserValue();
            for (int i = 0, size = values.size(); i < size; i++) {
                JsonObject object = values.get(i).getAsJsonObject();
                if (serverValue.equals(object.get("value").getAsString())) {
                    inputEditText.setText((object.get("name").getAsString()));
                    return;
                }
            }
        } else {
            inputEditText.setText(operatorField.getUserValue());
            // The cursor is placed after the prefilled text.
            inputEditText.setSelection(operatorField.getUserValue().length());
        }
    }

    public boolean validate() {
        boolean status = false;
        // Empty input shows the "Please Enter" error, stores the empty string as the user value
        // and returns false.
        if (!Validate.notNullNonEmpty(inputEditText.getText().toString())) {
            inputLayout.setError("Please Enter " + operatorField.getFieldName());
            operatorField.setUserValue(inputEditText.getText().toString());
        } else {
            // A null regex accepts any text. Otherwise the whole input must match, because
            // matches() is used and not find().
            status = matchesRegex(operatorField.getValidationRegex(),
                    inputEditText.getText().toString());
            if (status) {
                // Option fields and fields with a values list keep the user value set through the
                // options flow, so the displayed name does not overwrite the stored value.
                if (operatorField.getInputType() != 4 && operatorField.getValues() == null) {
                    operatorField.setUserValue(inputEditText.getText().toString());
                }
            } else {
                inputLayout.setError(String.format(getContext().getString(R.string.field_validation_error), operatorField.getFieldName()));
            }
        }
        return status;
    }

    private boolean matchesRegex(String regexString, String query) {
        return regexString == null || Pattern.compile(regexString).matcher(query).matches();
    }

    public RechargeField getOperatorField() {
        return operatorField;
    }

    public void setError(String error) {
        inputLayout.setError(error);
    }

    public void clearField() {
        inputEditText.setText("");
        inputLayout.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for every change, including setText calls from bindField, clearField and the date
        // picker.
        if (listener != null) {
            listener.onFieldValueChanged(operatorField.getFieldKey());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit removes an error that is currently shown.
        CharSequence error = inputLayout.getError();
        if (error != null && Validate.notNullNonEmpty(error.toString())) {
            inputLayout.setError(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is handled. Returning true consumes it, so the keyboard does not open
        // for date or option fields.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (operatorField.getInputType() == 3) {
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        Date date = calendar.getTime();
                        // The chosen date is formatted as day and month, so 5 March becomes
                        // "05-03".
                        inputEditText.setText(StringUtils.getDisplayableDate(date, "dd-MM"));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = dialog.getDatePicker();
                // The picker allows dates from 90 days before now (7776000000 ms) to 120 days
                // after now (10368000000 ms).
                datePicker.setMaxDate(System.currentTimeMillis() + 10368000000L);
                datePicker.setMinDate(System.currentTimeMillis() - 7776000000L);
                dialog.show();
                return true;
            } else if (operatorField.getInputType() == 4) {
                // An option field without values still consumes the touch but requests nothing.
                if (listener != null && operatorField.getValues() != null) {
                    listener.onFieldOptionsRequested(operatorField.getFieldKey(),
                            operatorField.getValues());
                }
                return true;
            }
        }
        // Other actions and input types go to this layout's own onTouchEvent. Its result decides
        // whether the EditText still handles the touch.
        return super.onTouchEvent(event);
    }

    public String getError() {
        CharSequence error = inputLayout.getError();
        return error != null ? error.toString() : null;
    }

    /**
     * Runs the same emptiness and regex checks as validate, without showing errors or changing the
     * user value.
     */
    public boolean isValidInput() {
        String userInput = inputEditText.getText().toString();
        return !(TextUtils.isEmpty(userInput)) && matchesRegex(operatorField.getValidationRegex(),
                userInput);
    }

    /**
     * Copies the current text into the field without validating it.
     */
    public void notifyValueChanged() {
        operatorField.setUserValue(inputEditText.getText().toString());
    }

    /**
     * Fields that are not editable stay disabled. Clearing focus can trigger the focus-loss
     * validation.
     */
    public void setFieldEnabled(boolean isEditable) {
        if (operatorField.isEditable()) {
            inputEditText.setEnabled(isEditable);
            inputEditText.clearFocus();
        }
    }

    /**
     * Implemented by the form to react to value changes and to show the option list for option
     * fields.
     */
    public interface FieldChangeListener {
        void onFieldValueChanged(String fieldKey);

        void onFieldOptionsRequested(String fieldKey, JsonArray values);
    }
}
