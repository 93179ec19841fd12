/*
 * Handles a banner tap. It looks up the banner's channel name, logs a Banner_Tapped analytics
 * event, then opens either a web page or a chat. The tap is ignored when no non-empty channel name
 * is found.
 */
package ai.welraro.android.sdk.banner;

import ai.welraro.android.sdk.AnalyticsManager;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.LinkPayload;
import ai.welraro.android.sdk.data.api.model.banner.BannerItem;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.ChatActivity;
import ai.welraro.android.sdk.web.InformationWebViewActivity;

import android.app.Activity;

import java.util.HashMap;

public class BannerTapHandler {
    private final String screenName;

    public BannerTapHandler(String screenName) {
        this.screenName = screenName;
    }

    public void onBannerTapped(Activity activity, BannerItem item, int position) {
        String channel = null;
        // A NullPointerException from the lookup is logged and leaves channel null, so the tap
        // does nothing.
        try {
            channel = DataHelper.getBusiness(item.getViaName()).getName();
        } catch (NullPointerException e) {
            AnalyticUtils.logException(e);
        }

        if (Validate.notNullNonEmpty(channel)) {
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("Banner_ID", String.valueOf(item.getBannerId()));
            eventData.put("Channel_Name", channel);
            eventData.put("Banner_Position", String.valueOf(position));
            eventData.put("Banner_Name", item.getBannerName());
            // Fails if WelraroCache has no user, because getUser() is dereferenced directly.
            eventData.put("User_Airport_Code", WelraroCache.INSTANCE.getUser().getCityAirportCode());
            eventData.put("Screen_Name", screenName);
            eventData.put("Banner_Type", item.getBannerTypeName());
            AnalyticsManager.sendEvent("Banner_Tapped", eventData);

            // The chat is labeled "Banner" when the screen name equals the inbox screen string,
            // and "Offer" otherwise.
            openBannerTarget(activity, item, screenName.equals(activity.getString(R.string.welraro_analytics_screen_name_inbox)) ? "Banner" : "Offer");
        }
    }

    private void openBannerTarget(Activity activity, BannerItem item, String eventData) {
        Actionable actionable = item.getActionables();
        // Only an app-action with a LINK uri opens the web view, and only when the payload has a
        // non-empty URL. Every other actionable opens ChatActivity with the item and label.
        if (actionable.getType() == Actionable.ActionType.APP_ACTION && actionable.getUri() == Actionable.Uri.LINK) {
            LinkPayload payload = (LinkPayload) actionable.getPayload();
            if (payload != null && Validate.notNullNonEmpty(payload.getUrl()))
                InformationWebViewActivity.launch(activity, payload.getUrl());
        } else {
            ChatActivity.launch(activity, item, eventData);
        }
    }
}
