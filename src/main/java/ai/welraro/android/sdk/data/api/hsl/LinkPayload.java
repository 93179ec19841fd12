/*
 * URL payload that adds a launch_inapp flag, carried in the parcel as an int after everything
 * UrlBasedPayload writes.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LinkPayload extends UrlBasedPayload {

    /**
     * A missing launch_inapp key leaves this false.
     */
    @SerializedName("launch_inapp")
    private boolean launchInApp;

    protected LinkPayload(Parcel source) {
        super(source);
        // Only 1 reads as true, and writeToParcel below writes only 1 or 0, so the flag comes back
        // unchanged.
        launchInApp = source.readInt() == 1;
    }

    public boolean isLaunchInApp() {
        return launchInApp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(launchInApp ? 1 : 0);
    }

    public static final Parcelable.Creator<LinkPayload> CREATOR = new Parcelable.Creator<LinkPayload>() {
        public LinkPayload createFromParcel(Parcel source) {
            return new LinkPayload(source);
        }

        public LinkPayload[] newArray(int size) {
            return new LinkPayload[size];
        }
    };
}
