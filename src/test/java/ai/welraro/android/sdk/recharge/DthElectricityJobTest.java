/*
 * Signs up with a PaymentModule that records each payment, then opens RechargeActivity on the DTH
 * page using IntentUtils.getIntentForRecharge plus a recharge-type extra. The electricity page is
 * expected to fill in the last bill's amount by itself, and that bill is paid. Next, the second
 * provider in the DTH list is picked, its two fields are typed, and it is paid. The payments and
 * their request codes are read by index, in the order they were made. The helpers find a page's
 * form row and a ServiceFormFieldView in it by field key.
 */
package ai.welraro.android.sdk.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.PaymentModule;
import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.util.IntentUtils;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bill payment screen as a chat's DTH action opens it. The last electricity bill is
 * fetched again and paid; a DTH provider is picked from the stand-in's list and its form paid.
 */
@RunWith(RobolectricTestRunner.class)
public class DthElectricityJobTest {

    @Test
    public void lastBillIsFetchedAndPaidAndAPickedProvidersFormIsPaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaymentModule payments = new PaymentModule(0f);
        StandIn.signUp(new InitData.Builder(app).clientMainActivityClass(RemindersChatActivity.class)
                        .apiOptions(payments).build(),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class,
                IntentUtils.getIntentForRecharge(host, "Chat").putExtra("intent_extra_key_recharge_type", WelraroLib.DTH))
                .setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.recharge_view_pager);
        RechargePagerAdapter pages = (RechargePagerAdapter) pager.getAdapter();

        // Electricity: the last bill's details are sent again and the amount due comes back.
        ViewGroup electricity = form(pages, WelraroLib.ELECTRICITY);
        // The amount arrives as text, and it is "845.50" that later becomes the payment amount
        // 845.5f.
        StandIn.idleUntil("the amount due", () -> "845.50".equals(fieldValue(electricity, "amount")));
        electricity.findViewById(R.id.btn_pay).performClick();
        // Index 0 is the electricity payment, because it is the first one made.
        PaymentSmartAction bill = payments.payments.get(0);
        assertEquals("oxigen_electricity", bill.getMerchant());
        assertEquals(845.5f, bill.getAmount(), 0f);
        // The consumer number comes from the last bill; the test never types it.
        assertEquals("123456789", bill.getData().get("consumer_no").getAsString());

        // DTH: another provider is picked from the list and its form filled in.
        ViewGroup dth = form(pages, WelraroLib.DTH);
        // Tapping the provider field fills the screen's provider list, which the test then waits
        // on.
        dth.findViewById(R.id.service_provider_et).performClick();
        RecyclerView providers = (RecyclerView) screen.findViewById(R.id.recharge_provider_list);
        StandIn.idleUntil("the DTH providers", () -> providers.getChildCount() == 2);
        // Child 1 is the second provider, whose operator value is asserted below.
        providers.getChildAt(1).performClick();
        // The customer_id field only appears once the new provider's form has loaded, so its
        // presence is the wait condition.
        StandIn.idleUntil("StarDish's form", () -> fieldValue(dth, "customer_id") != null);
        ((EditText) field(dth, "customer_id").findViewById(R.id.field_input)).setText("AB12345");
        ((EditText) field(dth, "amount").findViewById(R.id.field_input)).setText("150");
        dth.findViewById(R.id.btn_pay).performClick();

        // Exactly two payments, so picking the provider did not start one of its own.
        assertEquals(2, payments.payments.size());
        PaymentSmartAction recharge = payments.payments.get(1);
        assertEquals("oxigen_dth", recharge.getMerchant());
        assertEquals(150f, recharge.getAmount(), 0f);
        assertEquals("stardish_dth", recharge.getData().get("operator").getAsString());
        assertEquals("AB12345", recharge.getData().get("customer_id").getAsString());
        // Index 1 holds the DTH payment's request code, in the same order as the payments list.
        assertEquals(Integer.valueOf(RechargeSelfServeView.REQUEST_CODE_PAYMENT), payments.paymentRequestCodes.get(1));
    }

    /** The form row of a page (its list's first row). */
    private static ViewGroup form(RechargePagerAdapter pages, int page) {
        // getFragment(page) must already have a view; pages are indexed by the WelraroLib type
        // constants.
        RecyclerView list = (RecyclerView) pages.getFragment(page).getView().findViewById(R.id.recycler_view);
        // The form row is the list's first laid-out child, so the test waits until the list has
        // one.
        StandIn.idleUntil("the form of page " + page, () -> list.getChildCount() > 0);
        return (ViewGroup) list.getChildAt(0);
    }

    /**
     * Returns the first direct child whose field key matches, or null when there is none.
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

    private static String fieldValue(ViewGroup form, String key) {
        ServiceFormFieldView field = field(form, key);
        // A missing field gives null rather than throwing, so wait conditions can poll before the
        // form arrives.
        return field == null ? null : ((EditText) field.findViewById(R.id.field_input)).getText().toString();
    }
}
