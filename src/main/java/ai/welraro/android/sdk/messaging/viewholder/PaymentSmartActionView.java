/*
 * Custom frame view that renders the pay call-to-action for a payment smart action, in one of
 * three states: amount prompt, paid or expired. setMessage formats the amount and computes expiry
 * from the chat timestamp. A completed payment disables the view, turns it green and shows the
 * paid text. Otherwise the view is enabled unless expired, in which case the expired text replaces
 * the prompt. The child text view is found in onFinishInflate, so the view must be inflated from
 * XML containing smart_action_text before setMessage runs.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.internal.UIUtils;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

@Keep
public class PaymentSmartActionView extends FrameLayout {

    WelraroTextView tv_paymentNow;

    float amount;

    boolean expired;

    public PaymentSmartActionView(Context context) {
        this(context, null);
    }

    public PaymentSmartActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentSmartActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_paymentNow = (WelraroTextView) findViewById(R.id.smart_action_text);
    }

    public void setMessage(Chat chat, PaymentSmartAction smartAction, boolean isPaymentCompleted) {
        String ctaText = null;
        amount = smartAction.getAmount();
        // When WelraroUtils.isValueInt accepts the amount, it is cast to int for the
        // integer-format string. Otherwise the float-format string receives the raw value.
        if (WelraroUtils.isValueInt(amount)) {
            tv_paymentNow.setText(getResources().getString(R.string.smart_action_pay_int, (int) amount));
        } else {
            tv_paymentNow.setText(getResources().getString(R.string.smart_action_pay_float, amount));
        }
        // The expiry string is parsed as a float and then truncated, so "3600.9" becomes 3600. It
        // is compared against elapsed seconds, so it is measured in seconds.
        setExpired((long) Float.parseFloat(smartAction.getExpiryTime()), chat.getTimeStamp());
        if (isPaymentCompleted) {
            // The paid state takes priority, so the expiry result is ignored once payment is
            // complete.
            setEnabled(false);
            UIUtils.setAmount(tv_paymentNow, amount, R.string.you_paid_int, R.string.you_paid_float);
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.welraro_soft_green));
        } else {
            UIUtils.setBackgroundDrawable(getContext(), this, R.drawable.button_enabled_selector);
            boolean enabled = true;
            boolean expired = false;
            //Expired
            if (this.expired) {
                expired = true;
                ctaText = getResources().getString(R.string.payment_smart_action_expired);
            }
            // The local expired shadows the field. The view is disabled exactly when the field
            // says the action has expired.
            setEnabled(expired ? false : enabled);
            if (ctaText != null) {
                tv_paymentNow.setText(ctaText);
            }
        }
    }

    private void setExpired(long expiryTime, long timestamp) {
        Long currentTimeStamp = System.currentTimeMillis();
        // Gives whole seconds elapsed since the chat's millisecond timestamp. Expiry needs a
        // strictly greater value: with an expiry of 10, a chat 10 s old is live and one 11 s old
        // is expired.
        Long difference = (currentTimeStamp - timestamp) / 1000;

        this.expired = difference > expiryTime ? true : false;
    }

    /**
     * Returns whatever text is currently shown: the prompt, the paid text or the expired text.
     */
    String getCtaText() {
        return tv_paymentNow.getText().toString();
    }
}
