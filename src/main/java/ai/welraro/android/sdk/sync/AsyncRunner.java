/*
 * Runs a callable or a database query off the main thread and reports the outcome on the main
 * thread. Both public entry points wrap their work in a FutureTask and pass it to runTask. runTask
 * starts a new background HandlerThread for each call, runs the task there, and posts onResponse
 * or onError to the main looper. The background thread is quit after its single task.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.DatabaseQuery;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class AsyncRunner {

    public static <T> void executeCallable(final Callable<T> callable, AsyncListener<T> listener) {
        runTask(new FutureTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return callable.call();
            }
        }), listener);
    }

    public static <T> void executeDbTask(final DatabaseQuery<T> query, AsyncListener<T> listener) {
        runTask(new FutureTask<>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // The query gets the writable database from the shared WelraroDatabaseHelper
                // instance.
                return query.execute(WelraroDatabaseHelper.getInstance().getWritableDatabase());
            }
        }), listener);
    }

    private static <T> void runTask(final FutureTask<T> task, final AsyncListener<T> listener) {
        // A new background-priority thread is created for every call and quit in the finally block
        // once its task ends.
        final HandlerThread thread = new HandlerThread("WelraroAsync", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        final Handler handler = new Handler(thread.getLooper());
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                    // task.run() keeps the callable's exception inside the FutureTask, and get()
                    // rethrows it wrapped in ExecutionException. The task has already finished, so
                    // get() returns at once.
                    final T t = task.get();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null listener is allowed, and the result is then dropped.
                            if (listener != null) {
                                listener.onResponse(t);
                            }
                        }
                    });
                } catch (CancellationException | InterruptedException | ExecutionException e) {
                    // A WelraroException thrown by the task is passed on unwrapped; any other
                    // failure is wrapped in a new WelraroException.
                    if (e.getCause() instanceof WelraroException) {
                        postError((WelraroException) e.getCause());
                    } else {
                        postError(new WelraroException(e));
                    }
                } finally {
                    // This only stops the background looper; the result or error is already queued
                    // on the main handler.
                    thread.quit();
                }
            }

            private void postError(final WelraroException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
            }
        });
    }
}
