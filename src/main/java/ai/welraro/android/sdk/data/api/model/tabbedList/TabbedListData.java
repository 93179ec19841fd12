/*
 * Payload of a tabbed-list smart action: tabs, a selection mode string, an expiry number,
 * text-only actionables and analytics. The fields are private and have getters only.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionData;

import android.support.annotation.Keep;

@Keep
public class TabbedListData implements BaseSmartActionData {

    /**
     * Candidate values for selection. The field itself is a free string, and nothing in this class
     * limits it to these two.
     */
    public static final String SELECT_ALL = "SELECT_ALL";
    public static final String SELECT_ONE = "SELECT_ONE";

    private Tab[] tabs;
    private String selection;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int expiry;
    private TabbedListTextOnlyActionable[] actionables;
    private TabbedAnalytics analytics;

    public Tab[] getTabs() {
        return tabs;
    }

    public String getSelection() {
        return selection;
    }

    public int getExpiry() {
        return expiry;
    }

    public TabbedListTextOnlyActionable[] getActionables() {
        return actionables;
    }

    public TabbedAnalytics getAnalytics() {
        return analytics;
    }

}
