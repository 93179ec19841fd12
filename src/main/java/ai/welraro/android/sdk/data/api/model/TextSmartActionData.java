/*
 * Payload of a text smart action: a list of quick-reply actionables, one mini actionable and an
 * analytics map, all filled by Gson. The getters return the stored objects themselves, and each is
 * null when its key is missing from the JSON.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@Keep
public class TextSmartActionData implements BaseSmartActionData {

    @SerializedName("quick_replies")
    private List<Actionable> quickReplies;

    @SerializedName("mini_actionable")
    private Actionable miniActionable;

    /**
     * No SerializedName, so Gson fills it from the analytics key.
     */
    private Map<String, Object> analytics;

    public List<Actionable> getQuickRepliesList() {
        return quickReplies;
    }

    public Actionable getMiniActionable() {
        return miniActionable;
    }

    public Map<String, Object> getAnalytics() {
        return analytics;
    }

}
