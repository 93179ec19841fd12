/*
 * Gson model for one selectable recharge option, with a display name, a value and an image URL.
 * Name and value can also be set in code; the image URL comes only from JSON.
 */
package ai.welraro.android.sdk.recharge.bill;

import com.google.gson.annotations.SerializedName;

public class RechargeOption {
    @SerializedName("name")
    private String optionName;

    @SerializedName("value")
    private String optionValue;

    @SerializedName("image_url")
    private String imageUrl;

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
