package ai.welraro.android.sdk;

import android.support.annotation.Keep;

/**
 * Callback interface which exposes the success and failure method
 */
@Keep
public interface Callback<T> {
    /**
     * Success method invoked of the task when the task is successful
     * @param result Result of the async task
     */
    void success(T result);

    /**
     * Failure method invoked of the task when the task is failed
     *
     * @param welraRoException Error during the async task
     */
    void failure(WelraroException welraRoException);
}
