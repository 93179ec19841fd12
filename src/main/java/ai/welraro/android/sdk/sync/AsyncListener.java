/*
 * Callback base for asynchronous results, which AsyncRunner delivers on the main thread; errors go
 * to analytics unless onError is overridden.
 */
package ai.welraro.android.sdk.sync;

import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.internal.AnalyticUtils;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public abstract class AsyncListener<T> {

    public void onError(WelraroException e) {
        AnalyticUtils.logException(e);
    }

    public abstract void onResponse(@Nullable T result);

}
