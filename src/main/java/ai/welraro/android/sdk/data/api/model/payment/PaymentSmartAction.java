/*
 * Payment request that is either built in code, starting from a business ID and chaining setters,
 * or parsed from a chat message by getFrom. Field names match their JSON keys directly, so Gson
 * reads keys such as business_id and expiry_time without annotations. When parcelled, the
 * free-form JsonObject travels as JSON text and is parsed again on the other side, while the other
 * fields are written and read in one fixed order.
 */
package ai.welraro.android.sdk.data.api.model.payment;

import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

@Keep
public final class PaymentSmartAction implements Parcelable {

    /**
     * Amount
     */
    float amount = 0.0f;

    /**
     * Payment platform
     */
    int platform = 0;

    /**
     * Business ID
     */
    int business_id;

    /**
     * Originating business ID
     */
    int origin_business_id = 0;

    /**
     * Expiry time
     */
    String expiry_time;

    /**
     * User ID
     */
    String user_id;

    /**
     * Payment remarks
     */
    String remark;

    /**
     * Merchant name
     */
    String merchant;

    /**
     * Custom payment data
     */
    JsonObject data;

    /**
     * Only the business ID is required; amount and platform keep their initial 0, and the
     * remaining fields are set to 0 or null, the same values Java would give them anyway.
     */
    public PaymentSmartAction(int business_id) {
        this.business_id = business_id;
        this.origin_business_id = 0;
        this.expiry_time = null;
        this.user_id = null;
        this.remark = null;
        this.merchant = null;
        this.data = null;
    }

    protected PaymentSmartAction(Parcel in) {
        amount = in.readFloat();
        platform = in.readInt();
        business_id = in.readInt();
        origin_business_id = in.readInt();
        expiry_time = in.readString();
        user_id = in.readString();
        remark = in.readString();
        merchant = in.readString();
        // A null string means no data was written, so null stays null; otherwise the JSON text
        // from writeToParcel is parsed back into an object.
        String dataJson = in.readString();
        data = dataJson != null ? new JsonParser().parse(dataJson).getAsJsonObject() : null;
    }

    public static final Creator<PaymentSmartAction> CREATOR = new Creator<PaymentSmartAction>() {
        @Override
        public PaymentSmartAction createFromParcel(Parcel in) {
            return new PaymentSmartAction(in);
        }

        @Override
        public PaymentSmartAction[] newArray(int size) {
            return new PaymentSmartAction[size];
        }
    };

    /**
     * Placeholders are stripped first, using parameters extracted from the message, and only then
     * is the chat's JSON string read and mapped onto this class by the shared Gson instance, so
     * the JSON is read after that step has run.
     */
    public static PaymentSmartAction getFrom(Chat response) {
        SmartActionsHelper.removePaymentPlaceholders(response, SmartActionsHelper.extractParams(response.MESSAGE));
        return Common.getInstance().getGson().fromJson(response.getJsonString(), PaymentSmartAction.class);
    }

    /**
     * Each setter returns this so calls chain, e.g. new
     * PaymentSmartAction(12).amount(99.5f).platform(1).remark("order") yields business 12, amount
     * 99.5, platform 1 and that remark.
     */
    public PaymentSmartAction amount(float amount) {
        this.amount = amount;
        return this;
    }

    public PaymentSmartAction platform(int platform) {
        this.platform = platform;
        return this;
    }

    public PaymentSmartAction originBusinessId(int orginBusinessId) {
        this.origin_business_id = orginBusinessId;
        return this;
    }

    public PaymentSmartAction expiryTime(String expiryTime) {
        this.expiry_time = expiryTime;
        return this;
    }

    public PaymentSmartAction userId(String userId) {
        this.user_id = userId;
        return this;
    }

    public PaymentSmartAction remark(String remark) {
        this.remark = remark;
        return this;
    }

    public PaymentSmartAction merchant(String merchant) {
        this.merchant = merchant;
        return this;
    }

    public PaymentSmartAction data(JsonObject data) {
        this.data = data;
        return this;
    }

    public float getAmount() {
        return amount;
    }

    public int getPlatform() {
        return platform;
    }

    public int getBusinessId() {
        return business_id;
    }

    public int getOriginBusinessId() {
        return origin_business_id;
    }

    public String getExpiryTime() {
        return expiry_time;
    }

    public String getUserId() {
        return user_id;
    }

    public String getRemark() {
        return remark;
    }

    public String getMerchant() {
        return merchant;
    }

    public JsonObject getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is one float, three ints, four strings, then data, and must match the parcel
        // constructor exactly.
        dest.writeFloat(amount);
        dest.writeInt(platform);
        dest.writeInt(business_id);
        dest.writeInt(origin_business_id);
        dest.writeString(expiry_time);
        dest.writeString(user_id);
        dest.writeString(remark);
        dest.writeString(merchant);
        // JsonObject.toString gives compact JSON text, which the parcel constructor parses back;
        // null is written as a null string.
        dest.writeString(data != null ? data.toString() : null);
    }
}
