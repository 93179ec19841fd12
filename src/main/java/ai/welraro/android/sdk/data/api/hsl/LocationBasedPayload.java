/*
 * Message payload that also holds two keys, lat_key and lng_key, taken from JSON and appended
 * after the message in the parcel. Unlike the other payloads here it has setters, so the keys can
 * be replaced after parsing.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

@Keep
public class LocationBasedPayload extends MessageBasedPayload {

    @SerializedName("lat_key")
    String latKey;

    @SerializedName("lng_key")
    String lngKey;

    public LocationBasedPayload() {
    }

    @VisibleForTesting
    LocationBasedPayload(String message, String gogo_message, String link, String latKey, String lngKey) {
        super(message, gogo_message, link);
        this.latKey = latKey;
        this.lngKey = lngKey;
    }

    public String getLatKey() {
        return latKey;
    }

    public void setLatKey(String latKey) {
        this.latKey = latKey;
    }

    public String getLngKey() {
        return lngKey;
    }

    public void setLngKey(String lngKey) {
        this.lngKey = lngKey;
    }

    protected LocationBasedPayload(Parcel in) {
        super(in);
        // Reads latKey and then lngKey, mirroring writeToParcel after the base and message
        // strings; swapping the order on one side would swap the two values.
        latKey = in.readString();
        lngKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(latKey);
        dest.writeString(lngKey);
    }

    public static final Parcelable.Creator<LocationBasedPayload> CREATOR = new Parcelable.Creator<LocationBasedPayload>() {
        public LocationBasedPayload createFromParcel(Parcel source) {
            return new LocationBasedPayload(source);
        }

        public LocationBasedPayload[] newArray(int size) {
            return new LocationBasedPayload[size];
        }
    };
}
