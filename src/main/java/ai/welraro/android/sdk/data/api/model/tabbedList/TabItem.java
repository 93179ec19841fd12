/*
 * One row within a tab: emoji, title, caption, meta and message text, an optional price, and an
 * information emoji and URL.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TabItem {

    private String emoji;
    private String title;
    private String caption;
    private String meta;
    private String message;
    /**
     * Boxed Integer rather than int, so a missing price stays null instead of reading as 0.
     */
    private Integer price;

    @SerializedName("information_emoji")
    private String informationEmoji;

    @SerializedName("information_url")
    private String informationUrl;

    public String getEmoji() {
        return emoji;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }

    public Integer getPrice() {
        return price;
    }

    public String getMeta() {
        return meta;
    }

    public String getMessage() {
        return message;
    }

    public String getInformationEmoji() {
        return informationEmoji;
    }

    public String getInformationUrl() {
        return informationUrl;
    }
}
