/*
 * Signs up with a phone number and opens RechargeActivity through Router.launchChannel. The
 * number's operator and circle are then looked up, a plan is picked in BrowsePlanActivity, and the
 * result is handed back to the recharge screen. The recharge is then paid through the recording
 * PaymentModule. A second pass switches operator while the partner is flagged down and checks that
 * a typed amount is refused instead of paid.
 */
package ai.welraro.android.sdk.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.PaymentModule;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the recharge channel, the user's number gets its operator and circle from the
 * recharge partner (the stand-in), a plan is browsed there and paid through the host's payment
 * module.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeJobTest {

    @Test
    public void numberOperatorPlanAndPayment() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaymentModule payments = new PaymentModule(0f);
        // The user's phone is what the form is expected to prefill and look up.
        StandIn.signUp(new InitData.Builder(app).clientMainActivityClass(RemindersChatActivity.class)
                        .apiOptions(payments).build(),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").userPhone("9820123456").build());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The channel's via name makes Router start RechargeActivity, which the test builds from
        // the started intent.
        Router.launchChannel(host, "rechargechannel", "Inbox");
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView form = (RecyclerView) screen.findViewById(R.id.recharge_self_serve_view)
                .findViewById(R.id.recycler_view);
        // The operator subtitle is set only after the lookup, so it is both the wait condition and
        // the first check.
        StandIn.idleUntil("the operator of the user's number", () -> form.getChildCount() > 0
                && "Airtel".equals(text(form.getChildAt(0), R.id.recent_item_subtitle)));
        assertEquals("9820123456", text(form.getChildAt(0), R.id.phone_et));
        assertEquals("Mumbai", text(form.getChildAt(0), R.id.circle_tv));

        // Prepaid is chosen before browsing, and it reappears as recharge_type in the payment
        // data.
        form.getChildAt(0).findViewById(R.id.prepaid_radio).performClick();
        form.getChildAt(0).findViewById(R.id.browse_tv).performClick();
        // The plan screen is started for a result; the test builds that screen itself and passes
        // its result back with receiveResult.
        ShadowActivity.IntentForResult browse = shadowOf(screen).getNextStartedActivityForResult();
        BrowsePlanActivity plans = Robolectric.buildActivity(BrowsePlanActivity.class, browse.intent).setup().get();
        StandIn.idleUntil("the partner's plans", () -> planRow(plans) != null);
        planRow(plans).performClick();
        shadowOf(screen).receiveResult(browse.intent, shadowOf(plans).getResultCode(), shadowOf(plans).getResultIntent());
        // The picked plan fills in the amount, shown as "199".
        StandIn.idleUntil("the plan's amount", () -> "199".equals(text(form.getChildAt(0), R.id.amount_et)));

        // One payment with the form's request code, and its data carries the number, operator,
        // plan id 1 and recharge type.
        form.getChildAt(0).findViewById(R.id.proceed_btn).performClick();
        assertEquals(1, payments.payments.size());
        assertEquals(Integer.valueOf(RechargeSelfServeView.REQUEST_CODE_PAYMENT), payments.paymentRequestCodes.get(0));
        PaymentSmartAction payment = payments.payments.get(0);
        assertEquals("smartapp", payment.getMerchant());
        assertEquals(199f, payment.getAmount(), 0f);
        JsonObject data = payment.getData();
        assertEquals("9820123456", data.get("mobile").getAsString());
        assertEquals("Airtel", data.get("operator").getAsString());
        assertEquals(1, data.get("plan_id").getAsInt());
        assertEquals("prepaid", data.get("recharge_type").getAsString());

        // The number is entered again and prepaid chosen, with Airtel's plans at hand; then Vodafone
        // is picked while the partner is down, so its plans cannot be fetched, and a typed amount
        // must not be paid with one of Airtel's plans.
        View recharge = form.getChildAt(0);
        ((EditText) recharge.findViewById(R.id.phone_et)).setText("");
        ((EditText) recharge.findViewById(R.id.phone_et)).setText("9820123456");
        StandIn.idleUntil("the operator again", () -> "Airtel".equals(text(recharge, R.id.recent_item_subtitle)));
        recharge.findViewById(R.id.prepaid_radio).performClick();
        // The outage flag is turned off again in finally, so a failure here cannot leave the
        // partner down for later tests.
        StandIn.call("POST", "/stub/outage", "{\"down\":true}");
        try {
            recharge.findViewById(R.id.operator_layout).performClick();
            ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
            assertEquals("Vodafone", text(recharge, R.id.recent_item_subtitle));
            ((EditText) recharge.findViewById(R.id.amount_et)).setText("199");
            recharge.findViewById(R.id.proceed_btn).performClick();
        } finally {
            StandIn.call("POST", "/stub/outage", "{\"down\":false}");
        }
        // Still one payment: the typed amount is refused, and the toast gives the reason.
        assertEquals(1, payments.payments.size());
        assertEquals("Plans are not loaded yet, please try again", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Casting to TextView also covers EditText fields such as phone_et and amount_et, since
     * EditText extends TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The first row of a plan tab that lists plans. */
    private static View planRow(BrowsePlanActivity screen) {
        // The pager's direct children are the tab pages; the first visible list with a row wins,
        // and null lets the wait keep polling.
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.browse_plan_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (list.getVisibility() == View.VISIBLE && list.getChildCount() > 0) {
                return list.getChildAt(0);
            }
        }
        return null;
    }
}
