/*
 * Generic JSON model of a smart action: a type, a text, silent actions kept as an unparsed
 * JsonArray, and a data object whose class is chosen by the type parameter.
 */
package ai.welraro.android.sdk.data.api.hsl;

import android.support.annotation.Keep;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

@Keep
public class BaseSmartActionModel<T extends BaseSmartActionData> {

    SmartActionType type;
    String text;
    @SerializedName("silent_actions")
    JsonArray silentActions;
    T data;

    public T getData() {
        return data;
    }

    public SmartActionType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public JsonArray getSilentActions() {
        return silentActions;
    }

    @Keep
    public enum SmartActionType {
        CAROUSEL, BUTTON, RECEIPT, TAB_LIST, BANNERS, TEXT, SILENT
    }
}
