package ai.welraro.android.sdk.callback;

/**
 * This is a simple generic callback.
 *
 * @param <T> Type of data that is passed to the callback.
 */
public interface Callback<T> {
    /**
     * Called with the result; whether data can be null depends on the caller.
     */
    void onResult(T data);
}
