/*
 * Adds price, cta and message strings to a carousel payload and moves them across a Parcel;
 * PayloadTypeMapper selects SHOPPING_DEFAULT for APP_ACTION with CAROUSEL_DEFAULT.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/** Represents action_data if action has uri CAROUSEL_DEFAULT */
@Keep
public class ShoppingDefaultPayload extends CarouselPayload implements Parcelable {

    /**
     * Price is kept as a string, so no parsing or number handling happens here and getPrice
     * returns it unchanged.
     */
    private String price;
    private String cta;
    private String message;

    protected ShoppingDefaultPayload(Parcel in) {
        // CarouselPayload fields come first, then price, cta and message in writeToParcel's order;
        // any new field must be appended at the same point in both methods.
        super(in);
        price = in.readString();
        cta = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(price);
        dest.writeString(cta);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPrice() {
        return price;
    }

    public String getCta() {
        return cta;
    }

    public String getMessage() {
        return message;
    }

    public static final Parcelable.Creator<ShoppingDefaultPayload> CREATOR = new Parcelable.Creator<ShoppingDefaultPayload>() {
        @Override
        public ShoppingDefaultPayload createFromParcel(Parcel in) {
            return new ShoppingDefaultPayload(in);
        }

        @Override
        public ShoppingDefaultPayload[] newArray(int size) {
            return new ShoppingDefaultPayload[size];
        }
    };
}
