/*
 * Payload that adds a message string to the base fields. It is the parent of the business,
 * single-location and multi-location payloads, which append their own fields after it in the
 * parcel.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

@Keep
public class MessageBasedPayload extends BasePayload {

    String message;

    public MessageBasedPayload() {

    }

    @VisibleForTesting
    MessageBasedPayload(String message,String gogo_message,String link) {
        super(gogo_message,link);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    protected MessageBasedPayload(Parcel in) {
        super(in);
        // Read right after the three strings from super, matching the order in writeToParcel.
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<MessageBasedPayload> CREATOR = new Parcelable.Creator<MessageBasedPayload>() {
        public MessageBasedPayload createFromParcel(Parcel source) {
            return new MessageBasedPayload(source);
        }

        public MessageBasedPayload[] newArray(int size) {
            return new MessageBasedPayload[size];
        }
    };
}
