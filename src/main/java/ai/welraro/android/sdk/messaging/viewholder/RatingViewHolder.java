/*
 * Shows a confirmation line for a rating the user gave, built from the message parameters: index 1
 * is the rated name and index 2 is the rating.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.view.View;

import java.util.List;
import java.util.Locale;

public class RatingViewHolder extends MessageViewHolder {

    private WelraroTextView ratingText;

    public RatingViewHolder(View itemView) {
        super(itemView);
        ratingText = (WelraroTextView) itemView.findViewById(R.id.textview);
    }

    @Override
    public void bind(Chat chat) {
        List<String> msgList = SmartActionsHelper.extractParams(chat.MESSAGE);
        String phrase;
        // Only a rating of exactly "1" picks the singular, giving "... a rating of 1 star". Fewer
        // than three parameters throws IndexOutOfBoundsException.
        if (msgList.get(2).equalsIgnoreCase("1")) {
            phrase = "You gave %s a rating of %s star";
        } else {
            phrase = "You gave %s a rating of %s stars";
        }
        // The fixed English locale matches the hard-coded English phrase.
        String ratingString = String.format(Locale.ENGLISH, phrase, msgList.get(1), msgList.get(2));
        ratingText.setText(ratingString);
    }
}
