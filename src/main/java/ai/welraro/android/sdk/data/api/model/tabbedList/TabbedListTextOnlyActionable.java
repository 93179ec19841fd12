/*
 * Actionable subtype that adds four strings: emoji, expired text, and option selected and
 * unselected text. TabbedActionDeserializer builds it through the package-private constructor and
 * setters, and CREATOR rebuilds it from a Parcel. Parcel writing and reading must stay in step:
 * the superclass part first, then the four strings in one fixed order.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.Actionable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class TabbedListTextOnlyActionable extends Actionable {

    /**
     * Package-private, so only code in this package, such as the deserializer, can create an empty
     * instance to fill through the setters.
     */
    TabbedListTextOnlyActionable() {
    }

    /**
     * Reads the superclass data first, then emoji, expired_text, option_selected_text and
     * option_unselected_text, which is exactly the order writeToParcel writes them. Reordering
     * either side shifts every value into the wrong field.
     */
    protected TabbedListTextOnlyActionable(Parcel in) {
        super(in);
        emoji = in.readString();
        expired_text = in.readString();
        option_selected_text = in.readString();
        option_unselected_text = in.readString();
    }

    private String emoji;
    private String expired_text;
    private String option_selected_text;
    private String option_unselected_text;

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getExpiredText() {
        return expired_text;
    }

    public void setExpiredText(String expiredText) {
        this.expired_text = expiredText;
    }

    public String getOptionSelectedText() {
        return option_selected_text;
    }

    public void setOptionSelectedText(String optionSelectedText) {
        this.option_selected_text = optionSelectedText;
    }

    public String getOptionUnselectedText() {
        return option_unselected_text;
    }

    public void setOptionUnselectedText(String optionUnselectedText) {
        this.option_unselected_text = optionUnselectedText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(emoji);
        dest.writeString(expired_text);
        dest.writeString(option_selected_text);
        dest.writeString(option_unselected_text);
    }

    /**
     * Parcelable hook: createFromParcel delegates to the Parcel constructor, and newArray returns
     * an array of i null slots.
     */
    public static final Parcelable.Creator<TabbedListTextOnlyActionable> CREATOR = new Parcelable.Creator<TabbedListTextOnlyActionable>() {
        @Override
        public TabbedListTextOnlyActionable createFromParcel(Parcel parcel) {
            return new TabbedListTextOnlyActionable(parcel);
        }

        @Override
        public TabbedListTextOnlyActionable[] newArray(int i) {
            return new TabbedListTextOnlyActionable[i];
        }
    };
}
