/*
 * Payload for a carousel card: a title, subtitle, description, image URLs, a menu URL and nested
 * Actionable items that can carry payloads of their own. Parcelling appends these fields after the
 * base fields. The nested actionables are written with writeTypedList and rebuilt through
 * Actionable.CREATOR, so each child parcels its own payload in turn.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CarouselPayload extends BasePayload {

    String title;

    @SerializedName("menu_url")
    String menuUrl;

    List<String> images;

    /**
     * Matches the JSON key sub_title directly because it has no SerializedName, unlike menuUrl.
     */
    String sub_title;

    String description;

    /**
     * Gson builds each element with whatever adapter is registered for Actionable; with
     * ActionableDeserializer registered, each element also gets its typed payload.
     */
    List<Actionable> actionables;

    public CarouselPayload() {
    }

    public List<String> getImages() {
        return images;
    }

    public String getSubTitle() {
        return sub_title;
    }

    public String getDescription() {
        return description;
    }

    public List<Actionable> getActionables() {
        return actionables;
    }

    public String getTitle() {
        return title;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    protected CarouselPayload(Parcel in) {
        super(in);
        // The order images, sub_title, description, actionables, title, menuUrl must mirror
        // writeToParcel, because changing it on one side shifts every later read.
        images = in.createStringArrayList();
        sub_title = in.readString();
        description = in.readString();
        actionables = in.createTypedArrayList(Actionable.CREATOR);
        title = in.readString();
        menuUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(images);
        dest.writeString(sub_title);
        dest.writeString(description);
        dest.writeTypedList(actionables);
        dest.writeString(title);
        dest.writeString(menuUrl);
    }

    public static final Parcelable.Creator<CarouselPayload> CREATOR = new Parcelable.Creator<CarouselPayload>() {
        public CarouselPayload createFromParcel(Parcel source) {
            return new CarouselPayload(source);
        }

        public CarouselPayload[] newArray(int size) {
            return new CarouselPayload[size];
        }
    };

    @Override
    public String toString() {
        // Lists only the carousel's own fields and leaves out the base payload fields.
        return "CarouselPayload{"
                +"images="+images
                +", sub_title='"+sub_title+'\''
                +", description='"+description+'\''
                +", actionables="+actionables
                +", title='"+title+'\''
                +", menuUrl='"+menuUrl+'\''
                +'}';
    }
}
