/*
 * Holds a thumbnail's image URL, which Gson fills from "image_url". The class is a Parcelable that
 * writes and reads only that string.
 */
package ai.welraro.android.sdk.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Image of a carousel item, read from the "thumbnail" object of the HSL payload.
 */
@Keep
public class Thumbnail implements Parcelable {

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * Reads the one string that writeToParcel writes. If fields are added, the two methods must
     * keep the same order.
     */
    protected Thumbnail(Parcel in) {
        imageUrl = in.readString();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(Parcel in) {
            return new Thumbnail(in);
        }

        @Override
        public Thumbnail[] newArray(int size) {
            return new Thumbnail[size];
        }
    };
}
