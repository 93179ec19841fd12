/*
 * Gson model of a recharge form response. It holds the list of RechargeField inputs, an error
 * text, the button labels for the complete and incomplete states, and a bill-fetch flag. The field
 * list can be replaced after parsing.
 */
package ai.welraro.android.sdk.recharge.bill;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RechargeForm {

    @SerializedName("bill_fetch")
    private boolean billFetch;

    @SerializedName("fields")
    private List<RechargeField> fields;

    @SerializedName("error")
    private String error;

    @SerializedName("complete_button_value")
    private String completeButtonValue;

    @SerializedName("incomplete_button_value")
    private String incompleteButtonValue;

    public boolean getBillFetch() {
        return billFetch;
    }

    public List<RechargeField> getFields() {
        return fields;
    }

    public void setFields(List<RechargeField> fields) {
        this.fields = fields;
    }

    public String getError() {
        return error;
    }

    public String getCompleteButtonValue() {
        return completeButtonValue;
    }

    public String getIncompleteButtonValue() {
        return incompleteButtonValue;
    }
}
