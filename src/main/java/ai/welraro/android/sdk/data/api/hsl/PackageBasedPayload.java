/*
 * Holds an action's package name and callback link on top of BasePayload, maps them from the JSON
 * keys package_name and callback_link, and moves them across a Parcel; PayloadTypeMapper selects
 * PACKAGENAME_BASED for APP_ACTION with APP_AUTHENTICATE.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

@Keep
public class PackageBasedPayload extends BasePayload {

    /**
     * SerializedName binds this field to the JSON key package_name, so renaming the Java field
     * leaves the JSON format unchanged.
     */
    @SerializedName("package_name")
    String packageName;

    @SerializedName("callback_link")
    String callbackLink;

    public PackageBasedPayload() {}

    @VisibleForTesting
    PackageBasedPayload(String packageName, String callbackLink, String gogo_message, String link) {
        super(gogo_message, link);
        this.packageName = packageName;
        this.callbackLink = callbackLink;
    }

    protected PackageBasedPayload(Parcel in) {
        // BasePayload reads its fields first, then packageName and callbackLink follow in the
        // order writeToParcel writes them.
        super(in);
        packageName = in.readString();
        callbackLink = in.readString();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCallbackLink() {
        return callbackLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(packageName);
        dest.writeString(callbackLink);
    }

    public static final Parcelable.Creator<PackageBasedPayload> CREATOR = new Parcelable.Creator<PackageBasedPayload>() {
        @Override
        public PackageBasedPayload createFromParcel(Parcel in) {
            return new PackageBasedPayload(in);
        }

        @Override
        public PackageBasedPayload[] newArray(int size) {
            return new PackageBasedPayload[size];
        }
    };
}
