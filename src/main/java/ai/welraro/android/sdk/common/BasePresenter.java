package ai.welraro.android.sdk.common;

/**
 * Interface which defines lifecycle methods every Presenter in the app should implement.
 */
public interface BasePresenter
{
    /**
     * Lifecycle hooks a presenter receives from its view.
     */
    void pause();

    void resume();

    void stop();

    void destroy();
}
