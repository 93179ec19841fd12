/*
 * User-sent bubble that also shows a SmartAction view, inserted at index 1 of the bubble layout
 * right after its first child, and refills it with the chat on each bind. The card tap retries
 * sending for LOGGED 0, replacing the matching listener the parent's bind has just set.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.messaging.SmartAction;

import android.view.LayoutInflater;
import android.view.View;

public class UserSmartActionHolder extends UserMessageHolder {

    private SmartAction smartAction;

    public UserSmartActionHolder(View itemView) {
        super(itemView);
        smartAction = (SmartAction) LayoutInflater.from(itemView.getContext()).inflate(R.layout.smart_action_container, bubbleLayout, false);
        bubbleLayout.addView(smartAction, 1);
    }

    @Override
    public void bind(final Chat chat) {
        super.bind(chat);
        smartAction.setMessage(chat);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chat.LOGGED == 0) {
                    retrySending(chat);
                }
            }
        });
    }
}
