/*
 * Binds BaseSmartActionModel to TabbedListData and declares no members of its own.
 */
package ai.welraro.android.sdk.data.api.model.tabbedList;

import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;

import android.support.annotation.Keep;

@Keep
public class TabbedListModel extends BaseSmartActionModel<TabbedListData> {
}
