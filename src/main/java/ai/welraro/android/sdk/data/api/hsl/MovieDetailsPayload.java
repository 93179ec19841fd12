/*
 * Carries a movie's name, trailer URL and image URL on top of the URL fields of UrlBasedPayload
 * and moves them across a Parcel; PayloadTypeMapper picks MOVIE_DETAILS for APP_ACTION with
 * SHOWTIME_DETAIL.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.VisibleForTesting;

@Keep
public class MovieDetailsPayload extends UrlBasedPayload {
    String movie_name;
    String movie_trailer_url;
    String movie_image;

    public MovieDetailsPayload() {}

    @VisibleForTesting
    MovieDetailsPayload(String movie_name, String movie_image, String movie_trailer_url, String url, String gogo_message, String link) {
        super(url, gogo_message, link);
        this.url = url;
        this.movie_name = movie_name;
        this.movie_image = movie_image;
        this.movie_trailer_url = movie_trailer_url;
    }

    /**
     * Reads the parent's fields first, then name, trailer URL and image in exactly the order
     * writeToParcel writes them; changing one order without the other shifts every string.
     */
    protected MovieDetailsPayload(Parcel in) {
        super(in);
        movie_name = in.readString();
        movie_trailer_url = in.readString();
        movie_image = in.readString();
    }

    public String getMovieName() {
        return movie_name;
    }

    public String getMovieTrailerUrl() {
        return movie_trailer_url;
    }

    public String getMovieImageUrl() {
        return movie_image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first so that they line up with the Parcel constructor, which calls
        // super(in) before its own reads.
        super.writeToParcel(dest, flags);
        dest.writeString(movie_name);
        dest.writeString(movie_trailer_url);
        dest.writeString(movie_image);
    }

    public static final Parcelable.Creator<MovieDetailsPayload> CREATOR = new Parcelable.Creator<MovieDetailsPayload>() {
        @Override
        public MovieDetailsPayload createFromParcel(Parcel in) {
            return new MovieDetailsPayload(in);
        }

        @Override
        public MovieDetailsPayload[] newArray(int size) {
            return new MovieDetailsPayload[size];
        }
    };
}
