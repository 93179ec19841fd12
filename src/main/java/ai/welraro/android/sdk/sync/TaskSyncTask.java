/*
 * Downloads tasks newer than FaqDao's last-modified date and writes them through FaqDao.upsertFaq
 * once more than a day has passed since the last task sync. All writes share one transaction, and
 * the sync time is recorded only after the commit. A missing body or list is reported by returning
 * a WelraroException, and a network failure by returning the caught IOException.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.common.OkHttpClientFactory;
import ai.welraro.android.sdk.common.ServiceGenerator;
import ai.welraro.android.sdk.data.api.ApiResponse;
import ai.welraro.android.sdk.data.api.ContentApi;
import ai.welraro.android.sdk.data.api.model.Task;
import ai.welraro.android.sdk.data.local.FaqDao;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.PrefUtils;

import java.io.IOException;
import java.util.List;

class TaskSyncTask implements SyncTask {

    @Override
    public Object call() throws Exception {
        return syncTasks();
    }

    public Exception syncTasks() {
        long lastSyncedTime = PrefUtils.getLastTasksDataSyncTime(WelraroLib.getAppContext());
        Exception error = null;
        try {
            // This is read before the day check, so the DAO is queried on every call, even when
            // the request is then skipped.
            String lastModifiedDate = FaqDao.getLastModifiedDate();
            if (DateFormatter.getDaysSince(lastSyncedTime) > 1) {
                ContentApi taskApi = ServiceGenerator.createService(ContentApi.class, OkHttpClientFactory.getClientWithRetry(3));

                ApiResponse<Task> response = taskApi.getTasks(lastModifiedDate).execute().body();

                if (response == null) {
                    // Returned before any database write or timestamp update, so the next run
                    // tries again.
                    return new WelraroException("Tasks response has no body");
                }
                List<Task> tasks = response.getObjects();

                if (tasks == null) {
                    return new WelraroException("List of tasks in response is empty");
                }
                WelraroDatabaseHelper.beginTransaction();

                try {
                    for (Task task : tasks) {
                        // Each task is written under its id with its ContentValues. A
                        // RuntimeException rolls back the whole batch and is rethrown past the
                        // IOException handler.
                        FaqDao.upsertFaq(task.getId(), task.getContentValues());
                    }
                } catch (RuntimeException e) {
                    WelraroDatabaseHelper.rollbackTransaction();
                    throw e;
                }
                WelraroDatabaseHelper.commitTransaction();
                // Recorded only after the commit; any earlier exit leaves the old time, so the
                // next call repeats the request.
                PrefUtils.setLastTasksDataSyncTime(WelraroLib.getAppContext(), System.currentTimeMillis());
            }
        } catch (IOException e) {
            error = e;
        }
        return error;
    }
}
