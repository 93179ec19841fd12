package ai.welraro.android.sdk.base;

/**
 * A presenter that is handed the view it drives.
 */
public interface BasePresenter<V> {
    /**
     * Called with the view this presenter will update.
     */
    void attachView(V view);
}
