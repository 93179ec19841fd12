/*
 * Drives two failure paths on RechargeActivity after a sign-up with a number that no operator
 * matches. On the mobile page, the operator stays at its default label and the proceed button
 * stays disabled. On the electricity page, the consumer number is replaced so no bill is due, and
 * the pay tap must end in a fragment tagged "server" with no payment recorded.
 */
package ai.welraro.android.sdk.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.PaymentModule;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.util.IntentUtils;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recharge and bill payment when the partner or the server says no: a number of no known series leaves the
 * operator unchosen and the recharge closed; details with no bill due end in the error dialog
 * and no payment.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeErrorsTest {

    @Test
    public void unknownNumberSeriesAndNoBillDue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaymentModule payments = new PaymentModule(0f);
        StandIn.signUp(new InitData.Builder(app).clientMainActivityClass(RemindersChatActivity.class)
                        .apiOptions(payments).build(),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").userPhone("7000012345").build());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                IntentUtils.getIntentForRecharge(host, "Inbox")).setup().get();
        RechargePagerAdapter pages = (RechargePagerAdapter) ((ViewPager) screen.findViewById(R.id.recharge_view_pager))
                .getAdapter();

        RecyclerView mobile = (RecyclerView) pages.getFragment(WelraroLib.RECHARGE).getView().findViewById(R.id.recycler_view);
        // All three must hold: the row exists, the number is prefilled, and the operator progress
        // bar is gone, so the lookup has finished.
        StandIn.idleUntil("the partner's answer", () -> mobile.getChildCount() > 0
                && "7000012345".equals(((TextView) mobile.getChildAt(0).findViewById(R.id.phone_et)).getText().toString())
                && mobile.getChildAt(0).findViewById(R.id.progressBar_operator).getVisibility() == View.GONE);
        View recharge = mobile.getChildAt(0);
        // The subtitle still shows the default R.string.operator text, because no operator was
        // chosen.
        assertEquals(app.getString(R.string.operator), ((TextView) recharge.findViewById(R.id.recent_item_subtitle)).getText().toString());
        assertFalse(recharge.findViewById(R.id.proceed_btn).isEnabled());

        RecyclerView electricity = (RecyclerView) pages.getFragment(WelraroLib.ELECTRICITY).getView()
                .findViewById(R.id.recycler_view);
        // The test waits for the amount field, because the last bill's form is only complete once
        // it appears.
        StandIn.idleUntil("the last bill", () -> electricity.getChildCount() > 0 && field((ViewGroup) electricity.getChildAt(0), "amount") != null);
        ViewGroup bill = (ViewGroup) electricity.getChildAt(0);
        ((EditText) field(bill, "consumer_no").findViewById(R.id.field_input)).setText("111111111");
        bill.findViewById(R.id.btn_pay).performClick();
        // The error is looked up as a fragment tagged "server" in the support fragment manager.
        StandIn.idleUntil("the error dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("server") != null);
        assertTrue(payments.payments.isEmpty());
    }

    /**
     * Returns the first direct child with the given field key, or null so the wait above can poll.
     */
    private static ServiceFormFieldView field(ViewGroup form, String key) {
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            if (child instanceof ServiceFormFieldView
                    && key.equals(((ServiceFormFieldView) child).getOperatorField().getFieldKey())) {
                return (ServiceFormFieldView) child;
            }
        }
        return null;
    }
}
