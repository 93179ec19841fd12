/*
 * Declares the presenter contract for a shopping detail screen: loading details from a url,
 * handling a ShoppingDefaultPayload or an Actionable, and supplying a title. The nested view
 * interface lists what the screen must show: loading, a header, the payload, a retry option and a
 * menu section.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;

interface ShoppingDetailPresenter extends BasePresenter {
    /**
     * Loads details for a user of a business from a url.
     */
    void loadDetails(String userId, int businessId, String url);

    void handlePayload(ShoppingDefaultPayload payload);

    void handleActionable(Actionable actionable);

    String getTitle();

    interface ShoppingDetailView {
        void showLoading();

        void hideLoading();

        void showHeader(String title, String brand, String price);

        void showPayload(ShoppingDefaultPayload payload);

        void showRetry();

        void showMenuSection();
    }
}
