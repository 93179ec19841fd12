/*
 * A record of one past recharge transaction that Gson maps from JSON, shown in the recharge list
 * and passed between components as a Parcelable. The SerializedName annotations map snake_case
 * JSON keys onto the fields, and amount comes from BaseTransaction. The parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, and the free-form data object travels
 * as a JSON string.
 */
package ai.welraro.android.sdk.recharge;

import ai.welraro.android.sdk.data.api.BaseTransaction;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

@Keep
public class Transaction extends BaseTransaction implements RechargeContract, Parcelable {

    private boolean active;
    private String merchant;
    private String id;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("modified_at")
    private String modifiedAt;
    private JsonObject data;
    @SerializedName("business_id")
    private int businessId;
    @SerializedName("business_name")
    private String businessName;
    @SerializedName("origin_business_id")
    private int originBusinessId;
    @SerializedName("coupon_code")
    private String couponCode;
    @SerializedName("product_name")
    private String productName;
    @SerializedName("purchase_date")
    private String purchaseDate;

    @SerializedName("purchase_status")
    private int purchaseStatus;
    @SerializedName("reference_no")
    private String referenceNo;
    private String remark;
    @SerializedName("transaction_type")
    private String transactionType;

    public String getMerchant() {
        return merchant;
    }

    public String getId() {
        return id;
    }

    /**
     * Creates a transaction with default field values, which Gson then fills from JSON.
     */
    public Transaction() {}

    // Parcelling part
    protected Transaction(Parcel in) {
        // The read order must mirror writeToParcel exactly. A new field has to be added at the
        // same position in both methods.
        active = in.readByte() != 0;
        businessId = in.readInt();
        businessName = in.readString();
        couponCode = in.readString();
        createdAt = in.readString();
        String dataJson = in.readString();
        // A null string restores a null data object. Any other string is parsed back into a
        // JsonObject.
        data = dataJson == null ? null : new JsonParser().parse(dataJson).getAsJsonObject();
        id = in.readString();
        merchant = in.readString();
        modifiedAt = in.readString();
        originBusinessId = in.readInt();
        productName = in.readString();
        purchaseDate = in.readString();
        purchaseStatus = in.readInt();
        referenceNo = in.readString();
        remark = in.readString();
        transactionType = in.readString();
        amount = in.readFloat();
    }

    /**
     * Rebuilds Transactions from parcels through the protected parcel constructor.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    @Override
    public float getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public JsonObject getData() {
        return data;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public int getPurchaseStatus() {
        return purchaseStatus;
    }

    /**
     * Purchase status 2 counts as in progress. RechargeSelfServeView leaves such transactions out
     * of its list.
     */
    public boolean isInProgress() {
        return (purchaseStatus == 2);
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeInt(businessId);
        dest.writeString(businessName);
        dest.writeString(couponCode);
        dest.writeString(createdAt);
        // data is written as its JSON string, or as null when absent.
        dest.writeString(data == null ? null : data.toString());
        dest.writeString(id);
        dest.writeString(merchant);
        dest.writeString(modifiedAt);
        dest.writeInt(originBusinessId);
        dest.writeString(productName);
        dest.writeString(purchaseDate);
        dest.writeInt(purchaseStatus);
        dest.writeString(referenceNo);
        dest.writeString(remark);
        dest.writeString(transactionType);
        // The amount is written last, matching its last read in the parcel constructor.
        dest.writeFloat(amount);
    }
}
