/*
 * Fetches business records and saves them locally once more than a day has passed since the last
 * business sync. The request carries BusinessStore's last-modified date, and every returned
 * business is saved in one transaction. The sync time is recorded even when the list is null or
 * empty. A missing response body becomes an IOException, which is returned rather than thrown.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.ApiResponse;
import ai.welraro.android.sdk.data.api.ContentApi;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.PrefUtils;

import java.io.IOException;
import java.util.List;

class BusinessSyncTask implements SyncTask {

    @Override
    public Object call() throws Exception {
        return syncBusinesses();
    }

    public Exception syncBusinesses() {
        Exception error = null;
        try {
            long lastSyncedTime = PrefUtils.getLastBusinessDataSyncTime(WelraroLib.getAppContext());
            // The day count comes from DateFormatter.getDaysSince, and the request is skipped
            // until it exceeds one.
            if (DateFormatter.getDaysSince(lastSyncedTime) > 1) {
                final String lastModifiedDate = BusinessStore.getLastModifiedDate();
                final ContentApi businessApi = ServiceGenerator.createService(ContentApi.class,
                        OkHttpClientFactory.getClientWithRetry(3));

                final ApiResponse<Business> response = businessApi.getBusinesses(lastModifiedDate).execute().body();
                if (response == null) {
                    throw new IOException("Business request returned no body");
                }
                List<Business> businesses = response.getObjects();
                // A null or empty list skips the database work but still falls through to record
                // the sync time, so the next request waits another day.
                if (businesses != null && !businesses.isEmpty()) {
                    WelraroDatabaseHelper.beginTransaction();
                    try {
                        for (Business business : businesses) {
                            BusinessStore.saveBusiness(business);
                        }
                    } catch (RuntimeException e) {
                        // A RuntimeException from saveBusiness rolls back the whole batch and is
                        // rethrown past the IOException handler, so the sync time stays unchanged.
                        WelraroDatabaseHelper.rollbackTransaction();
                        throw e;
                    }
                    WelraroDatabaseHelper.commitTransaction();
                }
                PrefUtils.setLastBusinessDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
            }
        } catch (IOException e) {
            error = e;
        }
        return error;
    }
}
