package ai.welraro.android.sdk.common;

/**
 * Interface which defines common methods every View in the app should implement.
 */
public interface BaseView
{
    /**
     * Progress and error display every view must offer.
     */
    void showProgress();

    void hideProgress();

    void showError(String error);
}
