/*
 * Runs a chosen set of sync tasks in parallel and reports one combined outcome. syncAll submits
 * each SyncType's task to a shared executor from inside a database query run by AsyncRunner. It
 * then waits on the futures in order and stops at the first task that returns an Exception; that
 * value, or null, becomes the query result. The listener then gets true, or a WelraroException
 * wrapping the error.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.DatabaseQuery;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class SyncManager {

    private static final Object lock = new Object();
    private static volatile ExecutorService executor;

    /**
     * Each constant holds one task instance, shared by every syncAll call that names it.
     */
    public enum SyncType {
        BUSINESS(new BusinessSyncTask()),
        TASK(new TaskSyncTask()),
        FORM(new FormSyncTask()),
        BANNER(new BannerSyncTask()),
        ADDRESS(new AddressSyncTask());

        final SyncTask task;

        SyncType(SyncTask syncTask) {
            task = syncTask;
        }

        public SyncTask getTask() {
            return task;
        }
    }

    public static void syncAll(@Nullable final AsyncListener<Boolean> listener, final SyncType... types) {
        final DatabaseQuery<Exception> query = new DatabaseQuery<Exception>() {
            @Override
            public Exception execute(SQLiteDatabase database) {
                return runAll(database);
            }

            public Exception runAll(SQLiteDatabase database) {
                final List<Future<Object>> futures = new ArrayList<>(types.length);
                for (SyncType type : types) {
                    // All tasks are submitted before any is awaited, so they run at once; none of
                    // them is handed the database passed to runAll.
                    futures.add(getExecutor().submit(type.task));
                }
                Exception error;
                try {
                    // Each submitted task is awaited in turn until one reports an error
                    Iterator<Future<Object>> iterator = futures.iterator();
                    error = null;
                    // Waiting stops at the first non-null result. For example, with BUSINESS, FORM
                    // and BUSINESS returning an IOException, FORM's future is never awaited and it
                    // keeps running. An empty types array yields null, which counts as success.
                    while (error == null && iterator.hasNext()) {
                        error = (Exception) iterator.next().get();
                    }
                } catch (InterruptedException | ExecutionException e) {
                    error = e;
                    if (listener == null) {
                        // With no listener, only a failure while waiting is logged here; an error
                        // a task returns is not logged on this path.
                        AnalyticUtils.logException(error);
                    }
                }
                return error;
            }
        };

        AsyncRunner.executeDbTask(query, new AsyncListener() {
            @Override
            public void onResponse(Object result) {
                handleResult((Exception) result);
            }

            public void handleResult(Exception e) {
                if (listener != null) {
                    if (e == null) {
                        listener.onResponse(true);
                    } else {
                        // Task errors arrive as a normal query result, so they are wrapped here;
                        // failures of the query itself reach onError below instead.
                        listener.onError(new WelraroException(e));
                    }
                }
            }

            @Override
            public void onError(WelraroException e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    public static ExecutorService getExecutor() {
        synchronized (lock) {
            if (executor == null) {
                // The volatile field and the lock make this lazy assignment visible to all
                // threads. The cast works because AsyncTask's thread pool executor is a
                // ThreadPoolExecutor.
                executor = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
            }
        }
        return executor;
    }
}
