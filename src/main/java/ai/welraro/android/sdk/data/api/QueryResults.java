/*
 * Model of one query list item that Gson fills from JSON and that passes between Android
 * components as a Parcelable. The Parcel constructor reads the seven fields in exactly the order
 * writeToParcel writes them, with the payload last as a nested Parcelable. The nested wrapper
 * holds a list of items and the should_cache flag for the URL-driven query calls.
 */
package ai.welraro.android.sdk.data.api;

import ai.welraro.android.sdk.data.api.hsl.QueryPayload;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class to hold basics of one list item for
 * query lists.
 */
public class QueryResults implements Parcelable {

    @Keep
    private String title;
    @Keep
    private String caption;
    @Keep
    private String meta;
    @Keep
    private String code;
    @Keep
    private String action;
    /**
     * The JSON key image_url maps onto this field.
     */
    @SerializedName("image_url")
    @Keep
    private String imageUrl;

    @Keep
    private QueryPayload payload;

    /**
     * For de-serializing from gson
     */
    public QueryResults() {
    }

    /**
     * @param title title of the list item
     */
    public QueryResults(String title) {
        this.title = title;
    }

    /*** GETTERS + PARCEL **/

    protected QueryResults(Parcel in) {
        // Must match writeToParcel field for field; changing one side alone shifts every later
        // value. The QueryPayload class loader lets readParcelable find that type.
        title = in.readString();
        caption = in.readString();
        meta = in.readString();
        code = in.readString();
        action = in.readString();
        imageUrl = in.readString();
        payload = in.readParcelable(QueryPayload.class.getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public String getMeta() {
        return meta;
    }

    public String getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public QueryPayload getPayload() {
        return payload;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(caption);
        dest.writeString(meta);
        dest.writeString(code);
        dest.writeString(action);
        dest.writeString(imageUrl);
        // A null payload is written as a null marker and read back as null.
        dest.writeParcelable(payload, flags);
    }

    /**
     * The Parcelable contract requires this static CREATOR, which Android uses to rebuild
     * instances and arrays.
     */
    public static final Parcelable.Creator<QueryResults> CREATOR = new Parcelable.Creator<QueryResults>() {
        @Override
        public QueryResults createFromParcel(Parcel in) {
            return new QueryResults(in);
        }

        @Override
        public QueryResults[] newArray(int size) {
            return new QueryResults[size];
        }
    };

    /**
     * Top-level JSON object for fetchQueryResults and searchQueryResults; data stays null if the
     * key is absent.
     */
    public static class QueryResultsWrapper {
        @Keep
        private ArrayList<QueryResults> data;
        @SerializedName("should_cache")
        @Keep
        private boolean shouldCache;

        public boolean isShouldCache() {
            return shouldCache;
        }

        public ArrayList<QueryResults> getData() {
            return data;
        }
    }
}
