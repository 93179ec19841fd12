/*
 * Parcelable carousel entry holding a list of Actionable entries, text fields, a Thumbnail and a
 * single mini actionable, filled by Gson with snake_case keys for tool_name, sub_title and
 * mini_actionable. The parcel constructor reads the fields in the order writeToParcel writes them,
 * list first, so an item can cross Android component boundaries intact.
 */
package ai.welraro.android.sdk.data.api.model.carousel;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.model.Thumbnail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CarouselItem implements Parcelable {
    List<Actionable> actionables;

    String meta;
    String description;
    String title;
    Thumbnail thumbnail;

    @SerializedName("tool_name")
    String toolName;
    @SerializedName("sub_title")
    String subTitle;

    @SerializedName("mini_actionable")
    Actionable miniActionable;

    public CarouselItem() {
    }

    protected CarouselItem(Parcel in) {
        // readList appends into an existing list, so an empty one is created first and then filled
        // from the parcel.
        actionables = new ArrayList<Actionable>();
        in.readList(actionables, Actionable.class.getClassLoader());

        // Order must keep matching writeToParcel; each read consumes the next value written.
        meta = in.readString();
        description = in.readString();
        title = in.readString();
        thumbnail = in.readParcelable(Thumbnail.class.getClassLoader());
        toolName = in.readString();
        subTitle = in.readString();

        // The mini actionable is read last because writeToParcel writes it last.
        miniActionable = in.readParcelable(Actionable.class.getClassLoader());
    }

    public List<Actionable> getActionables() {
        return actionables;
    }

    public String getMeta() {
        return meta;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public String getToolName() {
        return toolName;
    }

    public String getSubtitle() {
        return subTitle;
    }

    public Actionable getMiniActionable() {
        return miniActionable;
    }

    public static final Creator<CarouselItem> CREATOR = new Creator<CarouselItem>() {
        @Override
        public CarouselItem createFromParcel(Parcel in) {
            return new CarouselItem(in);
        }

        @Override
        public CarouselItem[] newArray(int size) {
            return new CarouselItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes first to line up with readList at the start of the parcel constructor.
        dest.writeList(actionables);

        dest.writeString(meta);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(toolName);
        dest.writeString(subTitle);
        dest.writeParcelable(miniActionable, flags);
    }
}
