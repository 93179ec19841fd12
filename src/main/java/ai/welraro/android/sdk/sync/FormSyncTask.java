/*
 * Refreshes locally stored forms once more than a day has passed since the last form sync. It
 * sends FormStorage's last-modified date to getForms and saves every returned form in one
 * transaction. It then clears FormCache and records the sync time. A missing body or list becomes
 * an IOException, which is returned rather than thrown.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.ApiResponse;
import ai.welraro.android.sdk.data.api.ContentApi;
import ai.welraro.android.sdk.data.api.model.Form;
import ai.welraro.android.sdk.data.local.FormCache;
import ai.welraro.android.sdk.data.local.FormStorage;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.PrefUtils;

import java.io.IOException;
import java.util.List;

class FormSyncTask implements SyncTask {

    @Override
    public Object call() throws Exception {
        return syncForms();
    }

    public Exception syncForms() {
        long lastSyncedTime = PrefUtils.getLastFormsDataSyncTime(WelraroLib.getAppContext());
        Exception error = null;
        try {
            if (DateFormatter.getDaysSince(lastSyncedTime) > 1) {
                String lastModifiedDate = FormStorage.getLastModifiedDate();
                ContentApi formApi = ServiceGenerator.createService(ContentApi.class,
                        OkHttpClientFactory.getClientWithRetry(3));
                ApiResponse<Form> response = formApi.getForms(lastModifiedDate).execute().body();
                if (response == null) {
                    throw new IOException("Form response has no body");
                }
                List<Form> forms = response.getObjects();
                // Unlike the business sync, a null list counts as an error here. The sync time is
                // then not updated and the next run tries again.
                if (forms == null) {
                    throw new IOException("Form response has no objects");
                }
                WelraroDatabaseHelper.beginTransaction();
                try {
                    for (Form form : forms) {
                        FormStorage.saveForm(form);
                    }
                } catch (RuntimeException e) {
                    // A failed save undoes every form written in this batch and is rethrown,
                    // skipping the cache clear and the timestamp.
                    WelraroDatabaseHelper.rollbackTransaction();
                    throw e;
                }
                WelraroDatabaseHelper.commitTransaction();
                // Cleared only after a successful commit, so entries cached before the write are
                // dropped; a rolled-back batch leaves the cache as it was.
                FormCache.getInstance().clear();
                PrefUtils.setLastFormsDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
            }
        } catch (IOException e) {
            error = e;
        }
        return error;
    }
}
