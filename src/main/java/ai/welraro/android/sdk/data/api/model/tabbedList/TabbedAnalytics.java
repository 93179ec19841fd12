/*
 * Analytics summary for a tabbed list: a category, arrays of prices, titles and list-element
 * counts, and a tab count. The fields are private with getters only, and their capitalised names
 * carry no @SerializedName.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import android.support.annotation.Keep;

@Keep
public class TabbedAnalytics {

    private String Category;
    private Integer[] Price;
    private String[] Titles;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int Number_Of_Tabs;
    private Integer[] Number_Of_List_Elements;

    public String getCategory() {
        return Category;
    }

    public Integer[] getPrice() {
        return Price;
    }

    public String[] getTitles() {
        return Titles;
    }

    public int getNumber_Of_Tabs() {
        return Number_Of_Tabs;
    }

    public Integer[] getNumber_Of_List_Elements() {
        return Number_Of_List_Elements;
    }

}
