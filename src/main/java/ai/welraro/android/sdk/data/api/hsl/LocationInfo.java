/*
 * One entry in a LocationsBasedPayload list, holding latitude and longitude keys, a description,
 * an actionable text and an index, named in JSON by the SerializedName keys. It parcels its five
 * fields in a fixed order, with index written last as an int.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LocationInfo implements Parcelable {

    @SerializedName("lat_key")
    String latitudeKey;

    @SerializedName("lng_key")
    String longitudeKey;

    @SerializedName("description_text")
    String descriptionText;

    @SerializedName("actionable_text")
    String actionableText;

    /**
     * Has no SerializedName, so it maps to the JSON key "index" and stays 0 when that key is
     * absent.
     */
    int index;

    public LocationInfo() {

    }

    /**
     * Package-private constructor that sets every field directly, without JSON.
     */
    LocationInfo(String latitudeKey, String longitudeKey, String descriptionText, String actionableText, int index) {
        this.latitudeKey = latitudeKey;
        this.longitudeKey = longitudeKey;
        this.descriptionText = descriptionText;
        this.actionableText = actionableText;
        this.index = index;
    }

    public String getLatitudeKey() {
        return latitudeKey;
    }

    public String getLongitudeKey() {
        return longitudeKey;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public String getActionableText() {
        return actionableText;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Reads the four strings and then index, in exactly the order writeToParcel uses; reordering
     * one side alone would, for example, put the description into longitudeKey.
     */
    protected LocationInfo(Parcel in) {
        latitudeKey = in.readString();
        longitudeKey = in.readString();
        descriptionText = in.readString();
        actionableText = in.readString();
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(latitudeKey);
        parcel.writeString(longitudeKey);
        parcel.writeString(descriptionText);
        parcel.writeString(actionableText);
        parcel.writeInt(index);
    }

    public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {
        public LocationInfo createFromParcel(Parcel source) {
            return new LocationInfo(source);
        }

        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
