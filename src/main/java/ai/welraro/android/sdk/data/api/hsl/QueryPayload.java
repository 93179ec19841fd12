/*
 * Extends the id-based payload with a url and a uri, both restored from and written to a Parcel,
 * and defines two carousel detail constants as strings.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class QueryPayload extends IdBasedPayload {

    static final public String CAROUSEL_DETAIL = "CAROUSEL_DETAIL";

    static final public String CAROUSEL_URL_DETAIL = "CAROUSEL_URL_DETAIL";

    private String url;
    private String uri;

    protected QueryPayload(Parcel in) {
        super(in);
        // Both strings follow IdBasedPayload's fields, url first and then uri, matching the write
        // order in writeToParcel.
        url = in.readString();
        uri = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writing url before uri must stay in step with the Parcel constructor; swapping either
        // pair silently exchanges the two values.
        dest.writeString(url);
        dest.writeString(uri);
    }

    public static final Parcelable.Creator<QueryPayload> CREATOR = new Parcelable.Creator<QueryPayload>() {
        @Override
        public QueryPayload createFromParcel(Parcel in) {
            return new QueryPayload(in);
        }

        @Override
        public QueryPayload[] newArray(int size) {
            return new QueryPayload[size];
        }
    };
}
