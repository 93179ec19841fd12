/*
 * Holds the Actionable items of a button smart action; getItems returns the list as held, or null
 * if it was never assigned.
 */
package ai.welraro.android.sdk.data.api.model;

import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ButtonData implements BaseSmartActionData {

    List<Actionable> items;

    public ButtonData() {
    }

    public List<Actionable> getItems() {
        return items;
    }
}
