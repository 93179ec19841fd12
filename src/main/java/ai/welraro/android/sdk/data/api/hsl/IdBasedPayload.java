/*
 * Payload that adds a single id string, read from the JSON key "id", and appends it after the base
 * fields when parcelled.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

@Keep
public class IdBasedPayload extends BasePayload {

    String id;

    public IdBasedPayload() {

    }

    @VisibleForTesting
    IdBasedPayload(String id,String gogo_message,String link) {
        super(gogo_message,link);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    protected IdBasedPayload(Parcel in) {
        super(in);
        // Read last because writeToParcel writes it after the three strings from super.
        id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
    }

    public static final Parcelable.Creator<IdBasedPayload> CREATOR = new Parcelable.Creator<IdBasedPayload>() {
        public IdBasedPayload createFromParcel(Parcel source) {
            return new IdBasedPayload(source);
        }

        public IdBasedPayload[] newArray(int size) {
            return new IdBasedPayload[size];
        }
    };

    @Override
    public String toString() {
        // Shows only the id and leaves the base fields out of the text.
        return "IdBasedPayload{id="+id+"}";
    }
}
