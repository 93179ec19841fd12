/*
 * Adds an options URL to the URL payload and carries it through a Parcel; the only declared
 * constructor reads from a Parcel.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class OptionsUrlPayload extends UrlBasedPayload {

    private String options_url;

    protected OptionsUrlPayload(Parcel in) {
        super(in);
        // options_url is read after all UrlBasedPayload fields, matching writeToParcel, which
        // writes it last.
        options_url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(options_url);
    }

    public static final Parcelable.Creator<OptionsUrlPayload> CREATOR = new Parcelable.Creator<OptionsUrlPayload>() {
        @Override
        public OptionsUrlPayload createFromParcel(Parcel in) {
            return new OptionsUrlPayload(in);
        }

        @Override
        public OptionsUrlPayload[] newArray(int size) {
            return new OptionsUrlPayload[size];
        }
    };
}
