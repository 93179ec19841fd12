/*
 * Holds one input field of a recharge form as Gson fills it from JSON: its label, key, list of
 * values, validation regex, input type and whether it can be edited. It also holds the value the
 * user entered, the only field with a setter.
 */
package ai.welraro.android.sdk.recharge.bill;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class RechargeField {
    //Default value of editable is true
    @SerializedName("is_editable")
    boolean editable = true;
    @SerializedName("name")
    private String fieldName;
    @SerializedName("key")
    private String fieldKey;
    @SerializedName("value")
    private JsonArray values;
    @SerializedName("user_value")
    private String userValue;
    @SerializedName("regex")
    private String validationRegex;
    @SerializedName("type")
    private int inputType;

    public String getValidationRegex() {
        return validationRegex;
    }

    public int getInputType() {
        return inputType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }

    public String getUserValue() {
        return userValue;
    }

    public boolean isEditable() {
        return editable;
    }

    public JsonArray getValues() {
        return values;
    }
}
