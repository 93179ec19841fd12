/*
 * Parcelable banner record whose fields Gson fills from the snake_case JSON keys given by the
 * SerializedName annotations, while priority, meta, title, cachedAt and actionables use their own
 * names as keys. The parcel constructor and writeToParcel move the same thirteen fields in the
 * same order, so a banner can be passed between Android components intact. getTitle personalizes
 * the stored title with the cached user's first name, and getBannerTypeName turns the numeric type
 * into one of two labels.
 */
package ai.welraro.android.sdk.data.api.model.banner;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.api.hsl.Actionable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class BannerItem implements Parcelable {

    private static final String WELCOME_BANNER = "Welcome Banner";
    private static final String GENERAL_BANNER = "General Banner";

    private int priority;
    private String meta;

    @SerializedName("banner_image")
    private String bannerImage;

    private String title;

    @SerializedName("tool_name")
    private String toolName;

    @SerializedName("sub_title")
    private String subTitle;

    private long cachedAt;

    @SerializedName("banner_type")
    private int bannerType;

    @SerializedName("banner_id")
    private long bannerId;

    @SerializedName("via_name")
    private String viaName;

    @SerializedName("banner_name")
    private String bannerName;

    @SerializedName("gogo_meta")
    private GogoMeta gogoMeta;

    private Actionable actionables;

    public BannerItem() {}
    /**
     * Sets only the type; every other field stays at its default of null or zero.
     */
    public BannerItem(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Reads in exactly the order writeToParcel writes; moving a line on one side without the other
     * shifts every later value into the wrong field.
     */
    protected BannerItem(Parcel in) {
        priority = in.readInt();
        meta = in.readString();
        bannerImage = in.readString();
        title = in.readString();
        toolName = in.readString();
        subTitle = in.readString();
        cachedAt = in.readLong();
        bannerType = in.readInt();
        bannerId = in.readLong();
        viaName = in.readString();
        bannerName = in.readString();
        gogoMeta = in.readParcelable(GogoMeta.class.getClassLoader());
        actionables = in.readParcelable(Actionable.class.getClassLoader());
    }

    public static final Creator<BannerItem> CREATOR = new Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel in) {
            return new BannerItem(in);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };

    public String getBannerImage() {
        return bannerImage;
    }

    public String getTitle() {
        // Reads the cached user on each call; a null or empty title gives "" instead of null,
        // otherwise every "[user.name]" is replaced, so "Hi [user.name]!" with first name Sam
        // becomes "Hi Sam!".
        return !TextUtils.isEmpty(title) ? title.replace("[user.name]", WelraroCache.INSTANCE.getUser().getFirstName()) : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getBannerType() {
        return bannerType;
    }

    public String getBannerTypeName() {
        // Only 0 is special: bannerType 0 gives "Welcome Banner", while 1, 7 or -1 all give
        // "General Banner".
        switch (bannerType) {
            case 0:
                return WELCOME_BANNER;
            default:
                return GENERAL_BANNER;
        }
    }

    public long getBannerId() {
        return bannerId;
    }

    public String getBannerName() {
        return bannerName;
    }

    public Actionable getActionables() {
        return actionables;
    }

    public String getViaName() {
        return viaName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(priority);
        dest.writeString(meta);
        dest.writeString(bannerImage);
        dest.writeString(title);
        dest.writeString(toolName);
        dest.writeString(subTitle);
        dest.writeLong(cachedAt);
        dest.writeInt(bannerType);
        dest.writeLong(bannerId);
        dest.writeString(viaName);
        dest.writeString(bannerName);
        // Nested objects are written with the caller's flags and read back with their own class
        // loaders.
        dest.writeParcelable(gogoMeta, flags);
        dest.writeParcelable(actionables, flags);
    }

    public GogoMeta getGogoMeta() {
        return gogoMeta;
    }
}
