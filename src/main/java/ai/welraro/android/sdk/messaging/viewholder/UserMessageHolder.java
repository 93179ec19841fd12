/*
 * Bubble for a message sent by the user. On pre-Lollipop devices the constructor tints the bubble
 * drawable and sets its padding by hand. bind adds a card tap that retries sending when the chat's
 * LOGGED value is 0. retrySending hands the chat to ChatService, and getCard exposes the card view
 * to callers.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.messaging.ChatService;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

public class UserMessageHolder extends MessageViewHolder {

    public UserMessageHolder(View view) {
        super(view);

        // Below Lollipop the drawable is wrapped with DrawableCompat so setTint applies, then
        // padded with dp10 left, dp8 top and bottom and dp16 right.
        if (!AndroidUtils.isLollipopOrHigher()) {
            int messageColor = ContextCompat.getColor(getContext(), R.color.welraro_bubble_from_user_bg);
            Drawable messageBackground = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.user_message_bubble));
            DrawableCompat.setTint(messageBackground, messageColor);
            bubbleLayout.setBackground(messageBackground);

            Resources resources = getContext().getResources();
            int leftRight = resources.getDimensionPixelSize(R.dimen.dp10);
            int top = resources.getDimensionPixelSize(R.dimen.dp8);
            int right = resources.getDimensionPixelSize(R.dimen.dp16);
            int bottom = resources.getDimensionPixelSize(R.dimen.dp8);

            bubbleLayout.setPadding(leftRight, top, right, bottom);
        }
    }

    @Override
    public void bind(final Chat chat) {
        super.bind(chat);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LOGGED 0 is shown by updateTimestamp as not sent unless fromTo is 0; taps in any
                // other state do nothing.
                if (chat.LOGGED == 0) {
                    retrySending(chat);
                }
            }
        });
    }

    public void retrySending(Chat chat) {
        ChatService.retrySending(chat);
    }

    public View getCard() {
        return cardView;
    }
}
