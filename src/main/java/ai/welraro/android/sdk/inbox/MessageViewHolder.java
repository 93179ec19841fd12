/*
 * Extends the chat row with a preview of the latest message. The preview can be plain text, a
 * summary of an HSL model, a label for a smart-action message, or an image in a card view. bind
 * runs the parent binding, resets the preview views, then picks one branch by the message's shape.
 * Image loads complete later through a callback, so a generation counter bumped on every bind lets
 * callbacks from an earlier binding of this recycled holder be ignored.
 */
package ai.welraro.android.sdk.inbox;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.hsl.BaseSmartActionModel;
import ai.welraro.android.sdk.data.api.model.carousel.CarouselData;
import ai.welraro.android.sdk.data.api.model.receipt.ReceiptModel;
import ai.welraro.android.sdk.image.ImageLoader;
import ai.welraro.android.sdk.image.ImageLoadingOptions;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.IOUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.internal.Validate;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.widget.EmojiTextView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.util.List;

class MessageViewHolder extends ChatViewHolder {

    private ImageView cardImage;
    private EmojiTextView messageView;
    private ProgressBar loadingSpinner;
    /**
     * Incremented on every bind. A load callback compares it with the value captured at request
     * time and does nothing on a mismatch.
     */
    private int loadGeneration;

    MessageViewHolder(View itemView, InboxAdapter.InboxListener listener) {
        super(itemView, listener);
        messageView = (EmojiTextView) itemView.findViewById(R.id.tv_lastMessage);
        cardImage = (ImageView) itemView.findViewById(R.id.iv_cardImage);
        loadingSpinner = (ProgressBar) itemView.findViewById(R.id.pb_loading_spinner);
    }

    @Override
    public void bind(ChatItem item) {
        super.bind(item);

        // Must run after super.bind and before any loadAvatar call here. That way the card and
        // spinner start hidden, and the generation is bumped before a new load captures it.
        resetViews();

        String message = item.getMessage();
        String messageKey = item.getChatKey();
        final Context context = messageView.getContext();
        int messageType = item.getMessageType();
        // A message a day or more old shows the fallback text, whatever the message holds.
        boolean isDateOld = DateFormatter.getDaysSince(item.getTimestamp()) >= 1;

        if (message == null || isDateOld) {
            messageView.setText(item.getFallbackText());
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        } else if (IOUtils.isJsonHslSupported(messageKey, message)) {

            // A model for this message is obtained from WelraroCache under the message key; its
            // type picks the summary line.
            BaseSmartActionModel model = WelraroCache.INSTANCE.storeHslModelForChatAndGetBack(messageKey, message);
            BaseSmartActionModel.SmartActionType hslType = model.getType();
            String text = model.getText();

            // With empty model text, every type falls back to the fallback text, including
            // receipts whose header would otherwise be used.
            if (Validate.notNullNonEmpty(text)) {
                switch (hslType) {
                    case BUTTON:
                        messageView.setText(text);
                        break;
                    case RECEIPT:
                        ReceiptModel receiptModel = (ReceiptModel) model;
                        messageView.setText(receiptModel.getData().getHeader());
                        break;
                    case CAROUSEL:
                        messageView.setText(model.getText());

                        CarouselData data = (CarouselData) model.getData();

                        // The carousel thumbnail is shown in the card only for a single-item
                        // carousel on a chat with unread messages.
                        if (data.getCarouselItems().size() == 1) {
                            if (item.getUnreadCount() > 0) {
                                String imageUrl = data.getCarouselItems().get(0).getThumbnail().getImageUrl();
                                loadAvatar(imageUrl);
                            }
                        }

                        break;
                    default:
                        messageView.setText(text);
                        break;
                }
            } else {
                messageView.setText(item.getFallbackText());
            }
            // Structured previews never show the send-error icon, and any icon left from a
            // recycled row is cleared.
            messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // The first smart-action parameter names the action. Null means the message holds no
            // action, so it is shown as is.
            String actionKey = SmartActionsHelper.getFirstParam(message);
            if (actionKey != null) {
                if (actionKey.equalsIgnoreCase("chatform")) {
                    messageView.setText(context.getString(R.string.form_attached));
                } else if (actionKey.equalsIgnoreCase("image")
                        || actionKey.equalsIgnoreCase("card")) {
                    // Unread image or card messages show the image in the card view, taking the
                    // URL from the second of exactly two parameters. Their caption is the message
                    // minus its actions, with %20 turned into spaces; an empty caption hides the
                    // text line. Read ones get a label instead, where type 3 selects the
                    // image_attachment_received string and any other type the sent one.
                    if (item.getUnreadCount() > 0) {
                        List<String> extractParams = SmartActionsHelper.extractParams(message);
                        if (extractParams != null && extractParams.size() == 2) {
                            String imageUrl = extractParams.get(1);
                            loadAvatar(imageUrl);
                            String caption = SmartActionsHelper.stripActions(message).trim().replaceAll("%20", " ");
                            if (Validate.notNullNonEmpty(caption)) {
                                messageView.setVisibility(View.VISIBLE);
                                messageView.setText(caption);
                            } else {
                                messageView.setVisibility(View.GONE);
                            }
                        }
                    } else if (messageType == 3) {
                        messageView.setText(context.getString(R.string.image_attachment_received));
                    } else {
                        messageView.setText(context.getString(R.string.image_attachment_sent));
                    }
                } else if (actionKey.equalsIgnoreCase("feedbackgiven")) {
                    // Feedback messages carry a title in parameter 1 and an integer score in
                    // parameter 2. The score both selects the plural form and is passed as the
                    // second format argument after the title.
                    List<String> extractParams = SmartActionsHelper.extractParams(message);
                    String title = extractParams.get(1);
                    int score = Integer.parseInt(extractParams.get(2));
                    String ratingGiven = context.getResources().getQuantityString(R.plurals.ratings_given, score, title, score);
                    messageView.setText(ratingGiven);
                } else if (actionKey.equalsIgnoreCase("emoticon")) {
                    // Built from a single code point outside the basic plane, so toChars returns a
                    // surrogate pair.
                    messageView.setText(new String(Character.toChars(0x1F44D)));
                } else {
                    String strippedMessage = SmartActionsHelper.stripActions(message).trim().replaceAll("%20", " ");
                    // Payment messages with no text left after stripping show the tap_to_pay
                    // string instead of an empty line.
                    if (actionKey.equalsIgnoreCase("payment")) {
                        if (Validate.notNullNonEmpty(strippedMessage)) {
                            messageView.setText(strippedMessage);
                        } else {
                            messageView.setText(context.getString(R.string.tap_to_pay));
                        }
                    } else {
                        messageView.setText(strippedMessage);
                    }
                }
            } else {
                messageView.setText(message);
            }

            // message type 0 marks a message that failed to send
            boolean showError = messageType == 0;
            if (showError) {
                Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_welraro_error);
                int color = ContextCompat.getColor(context, R.color.welraro_color_error);
                icon = UIUtils.tint(icon, color);
                messageView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            } else {
                messageView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    private void resetViews() {
        loadGeneration++;
        messageView.setVisibility(View.VISIBLE);
        cardImage.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.GONE);
    }

    private void loadAvatar(String imageUrl) {
        if (Validate.notNullNonEmpty(imageUrl)) {
            loadingSpinner.setVisibility(View.VISIBLE);

            // Captured now and checked in both callbacks, so a response that arrives after this
            // holder was rebound leaves the new row alone.
            final int generation = loadGeneration;
            Context context = cardImage.getContext();
            ImageLoadingOptions options = new ImageLoadingOptions.Builder()
                    .load(imageUrl)
                    .build();
            ImageLoader.getDrawable(context, options, new AsyncListener() {
                @Override
                public void onResponse(@Nullable Object responseObject) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    showDrawable((Drawable) responseObject);
                }

                public void showDrawable(@Nullable Drawable drawable) {
                    cardImage.setVisibility(View.VISIBLE);
                    cardImage.setImageDrawable(drawable);
                    loadingSpinner.setVisibility(View.GONE);

                    // Glide drawables that animate only play after start is called.
                    if (drawable instanceof GlideDrawable) {
                        ((GlideDrawable) drawable).start();
                    }
                }

                @Override
                public void onError(WelraroException exception) {
                    if (generation != loadGeneration) {
                        return;
                    }
                    cardImage.setVisibility(View.VISIBLE);
                    // On failure a placeholder fills the card and the spinner is hidden, so the
                    // row does not stay in a loading state.
                    cardImage.setImageResource(R.drawable.img_placeholder);
                    loadingSpinner.setVisibility(View.GONE);
                }
            });
        } else {
            // A null or empty URL hides both the card and the spinner instead of starting a load.
            cardImage.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.GONE);
        }
    }
}
