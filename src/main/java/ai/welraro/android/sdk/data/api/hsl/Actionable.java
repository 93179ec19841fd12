/*
 * Holds one actionable item that BaseDeserializer fills from JSON by setting its package-private
 * fields directly, and carries it between Android components as a Parcelable. Enum fields travel
 * as their ordinals, with -1 standing for null, and the payload travels as a nested Parcelable.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class Actionable implements Parcelable {

    /**
     * Kept as the raw int from JSON, and isDefault treats only 1 as true, so 0, 2 or -1 all read
     * as false.
     */
    int is_default;

    Uri uri;

    ActionType type;

    String actionable_text;

    BasePayload payload;

    boolean location_required;

    /**
     * Empty so that the deserializer can create an instance and then set each field itself.
     */
    protected Actionable() {

    }

    public boolean isDefault() {
        return is_default == 1;
    }

    public Uri getUri() {
        return uri;
    }

    public ActionType getType() {
        return type;
    }

    public BasePayload getPayload() {
        return payload;
    }

    public String getActionableText() {
        return actionable_text;
    }

    public boolean isLocationRequired() {
        return location_required;
    }

    protected Actionable(Parcel in) {
        is_default = in.readInt();
        int tmpUri = in.readInt();
        // -1 means writeToParcel saw a null uri, and any other value indexes values(); for
        // example, CALL is written as ordinal 20 and comes back as values()[20].
        uri = tmpUri == -1 ? null : Uri.values()[tmpUri];
        int tmpType = in.readInt();
        type = tmpType == -1 ? null : ActionType.values()[tmpType];
        // readParcelable uses the class name that writeParcelable stored, so a subclass such as
        // CarouselPayload comes back as that subclass, and a null payload comes back as null.
        payload = in.readParcelable(BasePayload.class.getClassLoader());
        actionable_text = in.readString();
        // One byte, where any nonzero value means true, matching the 1 or 0 written below.
        location_required = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_default);
        dest.writeInt(uri == null ? -1 : uri.ordinal());
        dest.writeInt(type != null ? type.ordinal() : -1);
        dest.writeParcelable(payload, flags);
        dest.writeString(actionable_text);
        dest.writeByte((byte) (location_required ? 1 : 0));
    }

    public static final Parcelable.Creator<Actionable> CREATOR = new Parcelable.Creator<Actionable>() {
        public Actionable createFromParcel(Parcel source) {
            return new Actionable(source);
        }

        public Actionable[] newArray(int size) {
            return new Actionable[size];
        }
    };

    @Keep
    public enum ActionType {
        APP_ACTION, MESSAGE_BAR, TEXT_ONLY, FORM_SHOW, SHARE_RECEIPT, TAB_LIST_TEXT_ONLY,
        APP_FEEDBACK, SHARE
    }

    @Keep
    public enum Uri {
        CAROUSEL_DETAIL, VIDEO_PLAYER, SHOWTIME_DETAIL, GALLERY_PICKER,
        SHOPPING_DETAIL, SEND_LOCATION, SHOPPING_CHECKOUT, SELF_SERVE_RECHARGE, LAUNCH_CHANNEL,
        CAROUSEL_DEFAULT, APP_AUTHENTICATE, RECHARGE, ELECTRICITY, DTH, PROFILE,
        WALLET, WALLET_HISTORY, TRANSACTION_HISTORY, REFERRAL, SAVED_ADDRESSES, CALL, LINK,
        SEND_MULTIPLE_LOCATIONS, ANDROID_SETTINGS,AUTO_START_SETTINGS, SELF_SERVE_WEB, APP_SETTINGS,
        BATTERY_OPTIMIZATION_PERMISSION, OFFERS
    }
}
