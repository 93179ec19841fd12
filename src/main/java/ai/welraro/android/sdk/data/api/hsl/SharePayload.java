/*
 * Adds a show-share flag and an image URL, read from the JSON keys show_share_option and image, to
 * a message payload and carries them across a Parcel; PayloadTypeMapper picks SHARE_PAYLOAD for
 * the SHARE type.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class SharePayload extends MessageBasedPayload {

    @SerializedName("show_share_option")
    private boolean showShareOption;

    /**
     * imageUrl is written to the parcel after showShareOption and read back in the same order.
     */
    @SerializedName("image")
    private String imageUrl;

    protected SharePayload(Parcel in) {
        super(in);
        // The flag travels as a single byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        showShareOption = in.readByte() != 0;
        imageUrl = in.readString();
    }

    public SharePayload() {

    }

    public boolean isShowShareOption() {
        return this.showShareOption;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(showShareOption ? (byte) 1: (byte) 0);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        // Returns the parent's value instead of the fixed 0 used by the other payloads.
        return super.describeContents();
    }

    public static final Parcelable.Creator<SharePayload> CREATOR = new Parcelable.Creator<SharePayload>() {
        @Override
        public SharePayload createFromParcel(Parcel in) {
            return new SharePayload(in);
        }

        @Override
        public SharePayload[] newArray(int size) {
            return new SharePayload[size];
        }
    };
}
