/*
 * Agent message bubble with a SmartAction view appended below the standard content. bind runs the
 * base binding and passes the chat to the smart action view. It changes the card and text colors
 * for the "genius" action key. When the message is neither image nor card, it stretches bubble and
 * card to full width and makes the card clickable. A tap on an expired action shows a toast;
 * otherwise the tap is logged and the first param extracted from the message is forwarded as the
 * action key to the listener.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.SmartAction;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

public class SmartActionHolder extends AgentMessageViewHolder {

    private SmartAction smartAction;
    MessagingPresenter.View listener;

    public SmartActionHolder(View itemView, MessagingPresenter.View listener) {
        super(itemView);
        this.listener = listener;
        smartAction = (SmartAction) LayoutInflater.from(itemView.getContext()).inflate(R.layout.smart_action_container, bubbleLayout, false);
        bubbleLayout.addView(smartAction);
    }

    @Override
    public void bind(final Chat chat) {
        super.bind(chat);
        String actionKey = SmartActionsHelper.getActionKey(chat.MESSAGE);
        smartAction.setMessage(chat);
        // Only the "genius" key changes colors; other keys leave the card and text colors as they
        // are.
        if ("genius".equals(actionKey)) {
            cardView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.welraro_smart_action_genius_color));
            messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.welraro_text_color_cta));
        }

        // Text-only actions get a transparent smart action background and MATCH_PARENT widths for
        // bubble and card; image or card actions keep their layout and get no click listener here.
        if (!SmartActionsHelper.isImageOrCard(chat.MESSAGE)) {
            smartAction.setBackgroundResource(android.R.color.transparent);

            ViewGroup.LayoutParams params = bubbleLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bubbleLayout.setLayoutParams(params);

            ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
            cardParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            cardView.setLayoutParams(cardParams);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Expiry is checked at tap time rather than at bind, so an action that expires
                    // while on screen is still caught.
                    if (smartAction.hasExpired()) {
                        Context context = view.getContext();
                        if (context != null) {
                            Toast.makeText(context, context.getString(R.string.payment_smart_action_expired), Toast.LENGTH_LONG)
                                 .show();
                        }
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.payment_smart_action_expired), Toast.LENGTH_SHORT).show();
                    } else {
                        AnalyticUtils.logSmartActionActivity(chat, "Tapped");
                        List<String> params = SmartActionsHelper.extractParams(chat.MESSAGE);
                        // The params are copied into an array to read the first one: params
                        // ["book", "42"] give action key "book", while the full list is still
                        // passed on.
                        String[] extraParams = new String[params.size()];
                        for (int i = 0; i < extraParams.length; i++) {
                            extraParams[i] = params.get(i);
                        }
                        String actionKey = extraParams[0];
                        listener.onNonHslSmartActionClicked(chat, actionKey, params);
                    }
                }
            });
        }
    }
}
