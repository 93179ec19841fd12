/*
 * MessageBasedPayload subtype that adds an expired message and a price-enabled flag. Both are
 * parceled after the superclass data, in the same order on write and read.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class TabbedListTextOnlyPayload extends MessageBasedPayload {

    /**
     * The Parcel constructor overwrites this initial true with the stored byte.
     */
    private boolean price_enabled = true;
    private String expired_message;

    protected TabbedListTextOnlyPayload(Parcel in) {
        super(in);
        expired_message = in.readString();
        // The boolean travels as a byte: true is written as 1 and false as 0, and any nonzero byte
        // reads back as true. This read must stay after expired_message to match the order in
        // writeToParcel.
        price_enabled = in.readByte() != 0;
    }

    public String getExpiredMessage() {
        return expired_message;
    }

    public boolean isPriceEnabled() {
        return price_enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(expired_message);
        dest.writeByte((byte) (price_enabled ? 1 : 0));
    }

    public static final Parcelable.Creator<TabbedListTextOnlyPayload> CREATOR = new Parcelable.Creator<TabbedListTextOnlyPayload>() {
        @Override
        public TabbedListTextOnlyPayload createFromParcel(Parcel parcel) {
            return new TabbedListTextOnlyPayload(parcel);
        }

        @Override
        public TabbedListTextOnlyPayload[] newArray(int i) {
            return new TabbedListTextOnlyPayload[i];
        }
    };
}
