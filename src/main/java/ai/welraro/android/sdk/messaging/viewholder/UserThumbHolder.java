/*
 * Bubble that shows the user's thumb image instead of text, tinted with the user bubble color once
 * in the constructor. bind only updates the status line and makes taps on the thumb retry sending
 * when LOGGED is 0. It skips the base bind, so no text, title or long-press copy is set.
 * updateTimestamp is overridden to drive this layout's own time text, tick and error views with
 * the base states: sent time with tick, sending, or failed with the thumb error icon.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.DateFormatter;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.messaging.ChatService;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class UserThumbHolder extends MessageViewHolder {

    private TextView timeUnitText;
    private ImageView thumbImage;
    private ImageView tickIcon2;
    private ImageView errorThumbsUp;

    public UserThumbHolder(View view) {
        super(view);

        timeUnitText = (TextView) view.findViewById(R.id.timeunit);
        thumbImage = (ImageView) view.findViewById(R.id.thumb_user_emot);
        thumbImage.setImageDrawable(UIUtils.tint(
                ContextCompat.getDrawable(view.getContext(), R.drawable.img_msg_thumb),
                ContextCompat.getColor(view.getContext(), R.color.welraro_bubble_from_user_bg)));

        errorThumbsUp = (ImageView) view.findViewById(R.id.errorThumbsUp);
        // Looked up by the same id as the base tickIcon, so both fields refer to the same view.
        tickIcon2 = (ImageView) view.findViewById(R.id.userMessageTick);
        if (errorThumbsUp != null) {
            errorThumbsUp.setVisibility(View.GONE);
        }

    }

    @Override
    public void bind(final Chat chat) {
        updateTimestamp(chat);

        thumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chat.LOGGED == 0) {
                    retrySending(chat);
                }
            }
        });
    }

    public void retrySending(Chat chat) {
        ChatService.retrySending(chat);
    }

    @Override
    public void updateTimestamp(Chat chat) {
        if (chat.isShowTimestamp()) {
            // A shown timestamp turns the tick on first; the branches below then keep or hide it.
            timeUnitText.setVisibility(View.VISIBLE);
            tickIcon2.setVisibility(View.VISIBLE);

            if (chat.fromTo == 0 || chat.LOGGED == 1) {
                timeUnitText.setText(DateFormatter.formatTime(chat.getTimeStamp()));
                if (errorThumbsUp != null) {
                    errorThumbsUp.setVisibility(View.GONE);
                }
                if (tickIcon2 != null && timeUnitText.getVisibility() == View.VISIBLE) {
                    tickIcon2.setVisibility(View.VISIBLE);
                }
            } else {
                // LOGGED 2 shows the sending string; the failed branch below changes only icons
                // and leaves the time text as it was.
                if (chat.LOGGED == 2) {
                    timeUnitText.setText(R.string.sending);
                    // The "sending" state clears errorIcon and errorThumbsUp, the icon this holder
                    // shows on failure.
                    if (errorIcon != null) {
                        errorIcon.setVisibility(View.GONE);
                    }
                    if (errorThumbsUp != null) {
                        errorThumbsUp.setVisibility(View.GONE);
                    }
                    if (tickIcon2 != null) {
                        tickIcon2.setVisibility(View.GONE);
                    }
                } else {
                    if (errorThumbsUp != null) {
                        errorThumbsUp.setVisibility(View.VISIBLE);
                    }
                    if (tickIcon2 != null) {
                        tickIcon2.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // A hidden timestamp hides the time and tick but leaves errorThumbsUp as it was.
            timeUnitText.setVisibility(View.GONE);
            tickIcon2.setVisibility(View.GONE);
        }
    }
}
