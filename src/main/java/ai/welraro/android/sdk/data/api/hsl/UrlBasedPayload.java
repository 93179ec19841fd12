/*
 * Adds a single url string to BasePayload and carries it across a Parcel; MovieDetailsPayload and
 * OptionsUrlPayload build on it by appending their own fields after it. PayloadTypeMapper selects
 * URL_BASED for APP_ACTION with VIDEO_PLAYER or SELF_SERVE_WEB.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

/** Payload Object for actions that carry a url in their payload, e.g. VIDEO_PLAYER and SELF_SERVE_WEB */
@Keep
public class UrlBasedPayload extends BasePayload {

    String url;

    public UrlBasedPayload() {}

    @VisibleForTesting
    UrlBasedPayload(String url, String gogo_message, String link) {
        super(gogo_message, link);
        this.url = url;
    }

    protected UrlBasedPayload(Parcel in) {
        // BasePayload fields are read first and url last, mirroring writeToParcel; subclasses read
        // their fields after this returns, so url must stay in the same position in both methods.
        super(in);
        url = in.readString();
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<UrlBasedPayload> CREATOR = new Parcelable.Creator<UrlBasedPayload>() {
        @Override
        public UrlBasedPayload createFromParcel(Parcel in) {
            return new UrlBasedPayload(in);
        }

        @Override
        public UrlBasedPayload[] newArray(int size) {
            return new UrlBasedPayload[size];
        }
    };

}
