/*
 * Asks the banner repository to fetch banners for the stored user once the last banner sync is
 * more than a day old. The request carries the host app's persona attributes plus user_id,
 * force_update and new_user. Both flags are true only when no banner sync time is recorded. An
 * IOException from the fetch is returned, not thrown.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.UserPersonaAnalyticCallback;
import ai.welraro.android.sdk.banner.BannerFetcher;
import ai.welraro.android.sdk.banner.BannerPrefsStorage;
import ai.welraro.android.sdk.banner.BannerRepository;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.internal.Validate;

import com.google.gson.JsonObject;

import java.io.IOException;

class BannerSyncTask implements SyncTask {

    @Override
    public Object call() throws Exception {
        return syncBanners();
    }

    public Exception syncBanners() {
        Exception error = null;
        try {
            boolean isNewUser = false;
            boolean forceUpdate = false;

            // Without a stored user id nothing is fetched and null is returned.
            if (Validate.notNullNonEmpty(PrefUtils.getUserId(WelraroLib.getAppContext()))) {
                long lastBannersSyncTime = PrefUtils.getLastBannersDataSyncTime(WelraroLib.getAppContext());

                // -1 means banners have never been synced for this user
                if (lastBannersSyncTime == -1) {
                    isNewUser = true;
                    forceUpdate = true;
                }
                // The -1 case must also pass this day check; the flags set above change only the
                // request body, not whether a request is sent.
                if (DateFormatter.getDaysSince(lastBannersSyncTime) > 1) {
                    BannerPrefsStorage bannerPrefsStorage = new BannerPrefsStorage(WelraroLib.getAppContext());
                    final BannerFetcher bannerFetcher = new BannerRepository(bannerPrefsStorage);
                    UserPersonaAnalyticCallback callback = WelraroLib.getUserPersonaAnalyticCallback();
                    // With no registered persona callback an empty JsonObject is used. Otherwise
                    // the three properties are added to the object the callback returns.
                    final JsonObject userAttributes = callback == null ? new JsonObject() : callback.getUserPersonaData();
                    userAttributes.addProperty("user_id", PrefUtils.getUserId(WelraroLib.getAppContext()));
                    userAttributes.addProperty("force_update", forceUpdate);
                    userAttributes.addProperty("new_user", isNewUser);
                    bannerFetcher.fetch(userAttributes);
                }
            }
        } catch (IOException e) {
            error = e;
        }
        return error;
    }
}
