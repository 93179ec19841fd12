/*
 * Message payload that also carries a list of carousel items, which it parcels after the message
 * fields.
 */
package ai.welraro.android.sdk.data.api.hsl;

import ai.welraro.android.sdk.data.api.model.carousel.CarouselModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class BusinessBasedPayload extends MessageBasedPayload {

    /**
     * Filled from the JSON key "items", which matches the field name since there is no
     * SerializedName.
     */
    private ArrayList<CarouselModel> items;

    public BusinessBasedPayload() {
    }

    public BusinessBasedPayload(Parcel source) {
        super(source);
        // readArrayList rebuilds each element with the CarouselModel class loader, starting after
        // the fields super has already read, and returns null when a null list was written.
        items = source.readArrayList(CarouselModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(items);
    }

    public ArrayList<CarouselModel> getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BusinessBasedPayload> CREATOR = new Parcelable.Creator<BusinessBasedPayload>() {
        @Override
        public BusinessBasedPayload createFromParcel(Parcel source) {
            return new BusinessBasedPayload(source);
        }

        @Override
        public BusinessBasedPayload[] newArray(int size) {
            return new BusinessBasedPayload[size];
        }
    };
}
