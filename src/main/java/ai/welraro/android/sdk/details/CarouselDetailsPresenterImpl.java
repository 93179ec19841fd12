/*
 * Drives the carousel details view from one CarouselPayload, which is either handed in or pulled
 * from a chat message posted to a URL. load picks the source. The URL path shows progress, clears
 * the view and posts through ChatHelper, then parses the reply through WelraroCache into carousel
 * items. Both paths end in showPayload, which fills the title, the description, an optional
 * message-bar action text, and then either a menu or the images. The payload field keeps the
 * payload last shown.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.CarouselPayload;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.HslModelParser;
import ai.welraro.android.sdk.internal.Validate;

import android.text.TextUtils;

import java.util.List;

/**
 * Presenter for carousel details; resId is never assigned here, so requests always send 0.
 */
class CarouselDetailsPresenterImpl implements CarouselDetailsPresenter {

    CarouselDetailsView view;
    /**
     * Set just before each showPayload call, so showPayload's reads of this field and of its
     * parameter refer to the same object.
     */
    CarouselPayload payload;
    String userId;
    int businessId;
    int resId;

    CarouselDetailsPresenterImpl(CarouselDetailsView view, String userId, int businessId) {
        this.view = view;
        this.userId = userId;
        this.businessId = businessId;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void load(CarouselPayload carouselPayload, String url, int restaurantId) {

        if (carouselPayload != null) {
            this.payload = carouselPayload;
            showPayload(payload);
        } else if (url != null) {
            // The view is blanked and the images hidden before the request, so the previous
            // details do not stay visible while the new ones load.
            view.showProgress();
            view.setImagesVisible(false);
            view.clearContent();
            ChatHelper.postChatForm(url, userId, businessId, resId, new Callback<Chat>() {
                @Override
                public void success(Chat chat) {
                    onChatLoaded(chat);
                }

                @Override
                public void failure(WelraroException exception) {
                    view.hideProgress();
                    view.showError("Error occurred while showing restaurant details!");
                }

                public void onChatLoaded(Chat chat) {
                    // A null chat changes nothing in the view.
                    if (chat != null) {
                        List<CarouselItem> carouselItems = HslModelParser.parseCarouselItems(WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.MESSAGE));
                        // Only the first actionable of the first carousel item is read, and that
                        // payload must be a CarouselPayload; without one the error is shown.
                        if (carouselItems == null || carouselItems.isEmpty()
                                || carouselItems.get(0).getActionables() == null || carouselItems.get(0).getActionables().isEmpty()) {
                            failure(null);
                            return;
                        }
                        Actionable actionable = carouselItems.get(0).getActionables().get(0);

                        CarouselPayload carouselPayload = (CarouselPayload) actionable.getPayload();

                        payload = carouselPayload;
                        showPayload(payload);
                    }
                }
            });
        } else {
            view.showError("Error occurred while showing restaurant details!");
        }
    }

    private void showPayload(CarouselPayload carouselPayload) {
        //show title
        view.showTitle(carouselPayload.getTitle(), carouselPayload.getSubTitle());

        //set the description
        view.showDescription(carouselPayload.getDescription());

        // Only the first actionable is checked, and its text is shown only for MESSAGE_BAR actions
        // with non-empty text.
        if (payload.getActionables() != null && payload.getActionables().size() > 0) {
            Actionable actionable = payload.getActionables().get(0);
            if (actionable != null) {
                if (actionable.getType() == Actionable.ActionType.MESSAGE_BAR) {
                    if (!TextUtils.isEmpty(actionable.getActionableText())) {
                        view.showActionText(actionable.getActionableText());
                    }
                }
            }
        }

        // A non-empty menu URL takes precedence over the image list.
        if (Validate.notNullNonEmpty(carouselPayload.getMenuUrl())) {
            view.setImagesVisible(true);
            view.showMenu(carouselPayload.getMenuUrl());
        } else {

            List<String> images = carouselPayload.getImages();

            // Three images open the slider, while one image only makes the single image area
            // visible. In both cases the full list is passed to setImages.
            if (images.size() > 1) {
                view.showImageSlider();
            } else {
                //show the img
                view.setImagesVisible(true);
            }

            view.setImages(images);
            view.hideProgress();
        }

        // Called on both the menu branch and the image branch.
        view.onDetailsLoaded();

    }
}
