/*
 * One tab of a tabbed list: its TabItem rows plus title, subtitle and unselected_text strings. The
 * fields are private and have getters only, so their values come from deserialization alone.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class Tab {

    private List<TabItem> tab_items;

    private String title;
    private String sub_title;
    private String unselected_text;

    public List<TabItem> getTabItems() {
        return tab_items;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return sub_title;
    }

    public String getUnselectedText() {
        return unselected_text;
    }

}
