/*
 * Agent message bubble that adds a payment view below the standard content. The view is inflated
 * once in the constructor and appended to the bubble layout, so each bind only refills it. bind
 * runs the base binding, checks whether this chat id is among the completed payment ids in
 * preferences, parses the payment action from the chat and hands both to the view. Taps on the
 * payment view go to the presenter's proceedToPayment with the action and the view's
 * call-to-action text.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.internal.AnalyticUtils;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.MessagingPresenter;
import ai.welraro.android.sdk.messaging.SmartActionsHelper;

import android.view.LayoutInflater;
import android.view.View;

public class PaymentSmartActionHolder extends AgentMessageViewHolder {

    String smartActionType;
    PaymentSmartAction paymentAction;
    PaymentSmartActionView paymentView;
    MessagingPresenter presenter;

    public PaymentSmartActionHolder(View itemView, MessagingPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        // Inflated without attaching so it takes the bubble layout's params, then added
        // explicitly; doing this once keeps a single payment view per holder across recycling.
        paymentView = (PaymentSmartActionView) LayoutInflater.from(itemView.getContext()).inflate(R.layout.payment_smart_action, bubbleLayout, false);
        bubbleLayout.addView(paymentView);
    }

    @Override
    public void bind(final Chat chat) {
        super.bind(chat);

        boolean isChatPaymentCompleted = PrefUtils.getPaymentCompletedChatIds(WelraroLib.getAppContext()).contains(chat.id);
        smartActionType = SmartActionsHelper.getActionKey(chat.MESSAGE);
        paymentAction = PaymentSmartAction.getFrom(chat);
        // A NullPointerException while filling the view is logged with the raw message and JSON
        // instead of crashing the list; the payment view is then hidden and its click listener cleared.
        try {
            paymentView.setVisibility(View.VISIBLE);
            paymentView.setMessage(chat, paymentAction, isChatPaymentCompleted);
            paymentView.setOnClickListener(clickListener);
            // The card's own click listener is cleared so only the payment view reacts to taps.
            cardView.setOnClickListener(null);
        } catch (NullPointerException ex) {
            paymentView.setOnClickListener(null);
            paymentView.setVisibility(View.GONE);
            AnalyticUtils.logException(ex, chat.MESSAGE + "\n"
                    + "isChatPaymentCompleted --> " + isChatPaymentCompleted + "\n"
                    + "chat.getJsonString"  + " --> " + chat.getJsonString());
        }
    }

    /**
     * Reads paymentAction from the field set by the latest bind, so a tap uses the action of the
     * chat currently bound.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.proceedToPayment(chat, paymentAction, paymentView.getCtaText());
        }
    };


}
