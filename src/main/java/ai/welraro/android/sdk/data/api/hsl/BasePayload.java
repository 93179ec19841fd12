/*
 * Common fields of every payload subclass, read from JSON by the SerializedName keys or the field
 * name. Each subclass shown extends the parcel layout by calling super first and then appending
 * its own fields, so these strings lead the parcel.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BasePayload implements Parcelable {

    @SerializedName("gogo_message")
    protected String gogoMessage;

    protected String link;

    @SerializedName("via_name")
    protected String viaName;

    @SerializedName("athena_smart_action")
    protected String athenaSmartAction;

    public BasePayload() {
    }

    /**
     * Used by the subclasses' test constructors to set the message and link without going through
     * JSON.
     */
    BasePayload(String gogo_message,String link) {
        this.gogoMessage = gogo_message;
        this.link = link;
    }

    public String getGogoMessage() {
        return gogoMessage;
    }

    public String getLink() {
        return link;
    }

    public String getAthenaSmartAction() {
        return athenaSmartAction;
    }

    public String getViaName() {
        return viaName;
    }

    /**
     * Reads gogoMessage, link and viaName in the order writeToParcel writes them, and subclass
     * constructors go on reading from the position where this one stops.
     */
    protected BasePayload(Parcel in) {
        gogoMessage = in.readString();
        link = in.readString();
        viaName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gogoMessage);
        dest.writeString(link);
        dest.writeString(viaName);
    }

    public static final Parcelable.Creator<BasePayload> CREATOR = new Parcelable.Creator<BasePayload>() {
        public BasePayload createFromParcel(Parcel source) {
            return new BasePayload(source);
        }

        public BasePayload[] newArray(int size) {
            return new BasePayload[size];
        }
    };
}
