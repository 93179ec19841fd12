/*
 * Loads shopping details into a ShoppingDetailView in one of two ways. It can post to a URL
 * without a session and take a ShoppingDefaultPayload from the first actionable of the reply's
 * first carousel item, or it can accept a payload directly through handlePayload. The payload
 * field keeps the last payload, so resume can show it again and getTitle can build text from it.
 * Actionables from the view are routed through handleActionable.
 */
package ai.welraro.android.sdk.details;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.data.api.hsl.Actionable;
import ai.welraro.android.sdk.data.api.hsl.MessageBasedPayload;
import ai.welraro.android.sdk.data.api.hsl.ShoppingDefaultPayload;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselItem;
import ai.welraro.android.sdk.internal.ChatHelper;
import ai.welraro.android.sdk.internal.HslModelParser;

import android.text.TextUtils;

import java.util.List;

class ShoppingDefaultPresenter implements ShoppingDetailPresenter {
    private ShoppingDetailView view;
    /**
     * Stays null until a load succeeds or handlePayload gets a non-null payload.
     */
    private ShoppingDefaultPayload payload;

    ShoppingDefaultPresenter(ShoppingDetailView view) {
        this.view = view;
    }

    @Override
    public void loadDetails(String userId, int businessId, String url) {

        view.hideLoading();

        ChatHelper.postChatFormWithoutSession(url, userId, businessId,
                new Callback<Chat>() {
                    @Override
                    public void success(Chat chat) {
                        view.showLoading();
                        // Only the first actionable of the first carousel item is read; an empty
                        // list shows nothing, and a payload of any other type fails the cast.
                        final List<CarouselItem> carouselItems = HslModelParser.parseCarouselItems(WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(chat.id, chat.MESSAGE));

                        if (carouselItems == null || carouselItems.isEmpty()
                                || carouselItems.get(0).getActionables() == null || carouselItems.get(0).getActionables().isEmpty()) {
                            return;
                        }

                        Actionable actionable = carouselItems.get(0).getActionables().get(0);

                        payload = (ShoppingDefaultPayload) actionable.getPayload();

                        view.showPayload(payload);

                    }

                    @Override
                    public void failure(WelraroException exception) {
                        // A failed request leaves the payload unchanged and offers a retry.
                        view.showLoading();
                        view.showRetry();
                    }
                });
    }

    @Override
    public void handlePayload(ShoppingDefaultPayload payload) {
        // A null payload is ignored, and whatever was shown before stays.
        if (payload != null) {
            this.payload = payload;
            view.showLoading();
            view.showPayload(this.payload);
        }
    }

    @Override
    public void resume() {
        // Shows the stored payload again on every resume. It does nothing before the first payload
        // arrives.
        if (payload != null) {
            view.showPayload(payload);
        }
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
    public String getTitle() {
        // This requires a payload to be set already. A non-empty title plus a price or a subtitle
        // is needed; otherwise the result is an empty string.
        if (!TextUtils.isEmpty(payload.getTitle()) && (!TextUtils.isEmpty(payload.getPrice()) || !TextUtils.isEmpty(payload.getSubTitle()))) {
            // Both non-empty, so the ternary always picks the price. For example, title "Shoes",
            // price "499" and subtitle "Red" give the text with "Rs.499! Shoes".
            if (!TextUtils.isEmpty(payload.getPrice()) && !TextUtils.isEmpty(payload.getSubTitle())) {
                return "Available on Chatterly for Rs."
                        + (TextUtils.isEmpty(payload.getPrice()) ? payload.getSubTitle() : payload.getPrice())
                        + "! "
                        + payload.getTitle();
            } else {
                // Only one of price and subtitle is set, so neither goes into the text.
                return "Available on Chatterly! " + payload.getTitle();
            }
        }

        return "";
    }

    @Override
    public void handleActionable(Actionable actionable) {

        // Only TEXT_ONLY and APP_ACTION are handled; any other type does nothing.
        switch (actionable.getType()) {
            case TEXT_ONLY:
                // A TEXT_ONLY actionable must carry a MessageBasedPayload, or the cast throws.
                MessageBasedPayload payload = (MessageBasedPayload) actionable.getPayload();
                view.showHeader(actionable.getActionableText(), payload.getGogoMessage(), payload.getLink());
                break;
            case APP_ACTION:

                // URIs other than the two listed do nothing.
                switch (actionable.getUri()) {
                    case ANDROID_SETTINGS:
                        view.showMenuSection();
                        break;
                    case AUTO_START_SETTINGS:
                        view.showRetry();
                        break;
                }

                break;
        }


    }
}
