package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.common.BasePresenter;
import ai.welraro.android.sdk.common.BaseView;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;

import java.util.List;

/**
 * Loads carousel details either from a payload already at hand or from a chat message fetched from
 * the server at a URL.
 */
interface CarouselDetailsPresenter extends BasePresenter {
    /**
     * A non-null payload takes precedence over the URL; if both are null, an error is shown.
     */
    void load(CarouselPayload carouselPayload, String url, int restaurantId);

    interface CarouselDetailsView extends BaseView {

        void showDescription(String description);

        void showTitle(String title, String subTitle);

        void setImages(List<String> images);

        void setImagesVisible(boolean visible);

        void showActionText(String actionText);

        void showMenu(String url);

        void showImageSlider();

        void clearContent();

        void onDetailsLoaded();
    }
}
