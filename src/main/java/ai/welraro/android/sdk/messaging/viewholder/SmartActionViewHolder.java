/*
 * Agent message row that inserts a SmartAction widget into the message bubble and passes each
 * bound chat to it after the agent-row binding.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.messaging.SmartAction;

import android.view.LayoutInflater;
import android.view.View;

public class SmartActionViewHolder extends AgentMessageViewHolder {

    private SmartAction smartAction;

    public SmartActionViewHolder(View itemView) {
        // bubbleLayout is set by the superclass constructor, so the widget can only be inflated
        // into child index 2 of the bubble after this call returns.
        super(itemView);
        // Inflate member views
        smartAction = (SmartAction) LayoutInflater.from(itemView.getContext())
            .inflate(R.layout.smart_action_container, this.bubbleLayout, false);
        // Add view to the bubble layout
        this.bubbleLayout.addView(smartAction, 2);
    }

    @Override
    public void bind(Chat chat) {
        super.bind(chat);
        smartAction.setMessage(chat);
    }
}
