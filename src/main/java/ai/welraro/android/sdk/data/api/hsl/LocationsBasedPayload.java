/*
 * Message payload that holds a list of LocationInfo entries read from the JSON key "location".
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class LocationsBasedPayload extends MessageBasedPayload {

    List<LocationInfo> location;

    public LocationsBasedPayload() {
    }

    public List<LocationInfo> getLocation() {
        return location;
    }

    public LocationsBasedPayload(Parcel source) {
        super(source);
        // readArrayList rebuilds each LocationInfo with its class loader, after the base and
        // message fields, and returns null when a null list was written.
        location = source.readArrayList(LocationInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList stores each entry through writeValue, which records the class of a Parcelable
        // so that readArrayList can rebuild it.
        dest.writeList(location);
    }

    public static final Parcelable.Creator<LocationsBasedPayload> CREATOR = new Parcelable.Creator<LocationsBasedPayload>() {
        public LocationsBasedPayload createFromParcel(Parcel source) {
            return new LocationsBasedPayload(source);
        }

        public LocationsBasedPayload[] newArray(int size) {
            return new LocationsBasedPayload[size];
        }
    };
}
