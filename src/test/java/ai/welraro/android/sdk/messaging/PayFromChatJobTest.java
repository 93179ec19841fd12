/*
 * Runs one payment request from the agent through both paths it can take and checks that each ends
 * at the host's payment module. Payments is registered as the host's module when the app signs up,
 * and it records a line for each payment it is asked to make. The first request arrives while a
 * plain activity is in front, so it is paid through the notification's action, which opens
 * ChatActivity. The second arrives while that chat is open, so it is paid through the chat's
 * button. The final assertion checks both recorded lines and their order.
 */
package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.PaymentApi;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.WalletBalanceResponse;
import ai.welraro.android.sdk.data.api.model.payment.PaymentSmartAction;
import ai.welraro.android.sdk.recharge.Transaction;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

/** A payment the agent asks for in the chat is handed to the host's payment module. */
@RunWith(RobolectricTestRunner.class)
public class PayFromChatJobTest {

    /** The host's payment module: records what it is asked to pay. */
    private static class Payments implements PaymentApi {
        /**
         * Written by proceedToPayment on whichever thread the SDK calls it from, and polled by the
         * test's waits.
         */
        final List<String> paid = new ArrayList<>();

        @Override
        public void proceedToPayment(Activity activity, String eventLabel, PaymentSmartAction action, int requestCode,
                                     boolean showResponseMessage) {
            // Records the amount and the paying screen's simple class name. A JSON amount of 250
            // is recorded as "250.0 from ChatActivity".
            paid.add(action.getAmount() + " from " + activity.getClass().getSimpleName());
        }

        /**
         * Left empty, so only proceedToPayment calls reach the paid list.
         */
        @Override
        public void proceedToPaymentWithEvent(Activity activity, String eventLabel, PaymentSmartAction action,
                                              int requestCode, boolean showResponseMessage, String category, String event) {
        }

        @Override
        public void launchWalletScreen(Context context, int viewPosition) {
        }

        @Override
        public List<Transaction> fetchHistorySync(int itemIndex, int maxResults) {
            return null;
        }

        @Override
        public void fetchHistoryAsync(int itemIndex, int maxResults, Callback<List<Transaction>> callback) {
        }

        @Override
        public void updateWalletBalance() {
        }

        @Override
        public void updateWalletBalance(retrofit2.Callback<WalletBalanceResponse> callback) {
            // Answers at once with a successful response whose wallet balance is 500, passing a
            // null Call.
            callback.onResponse(null, Response.success(new Gson().fromJson(
                    "{\"success\":true,\"wallet_details\":{\"balance\":500}}", WalletBalanceResponse.class)));
        }

        @Override
        public void logout(Context context) {
        }
    }

    @Test
    public void aPaymentAskedForInTheChatGoesToTheHostsPaymentModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Payments payments = new Payments();
        // Registers Payments through apiOptionsList so that the chat's payment requests are handed
        // to it.
        ChatJobs.signUp(app, new InitData.Builder(app).apiOptionsList(Collections.singletonList(payments)).build());
        // Creates and resumes a plain Activity, so the screen in front is not the chat when the
        // first request arrives.
        Robolectric.buildActivity(Activity.class).setup();
        // Waits for the broker first, because a message sent before the connection is up would not
        // be heard.
        ChatJobs.waitForBroker(app);

        // Asked while the channel is not on screen: the notification's action pays.
        ChatJobs.agentSays(app, "helpdesk", "{payment}{pay}{\"amount\":250,\"expiry_time\":\"3600\",\"merchant\":\"helpdesk\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test polls until one is posted before
        // reading it.
        StandIn.idleUntil("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification.Action pay = shadowOf(notifications).getAllNotifications().get(0).actions[0];
        // The action's PendingIntent holds the intent it would launch, and the test reads that
        // intent without sending it.
        Intent redirect = shadowOf(pay.actionIntent).getSavedIntent();
        // Starting ChatActivity with that intent is what triggers the payment, so the recorded
        // screen is ChatActivity.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, redirect).setup().get();
        StandIn.idleUntil("the payment from the notification", () -> payments.paid.size() == 1);

        // Asked in the open chat: its button pays.
        ChatJobs.agentSays(app, "helpdesk", "{payment}{pay}{\"amount\":99,\"expiry_time\":\"3600\",\"merchant\":\"helpdesk\"}");
        // The button's label is "Pay" followed by the currency sign and the amount from the
        // message.
        ChatJobs.waitToSee(chat, "Pay \u20b999");
        ChatJobs.tap(chat, "Pay \u20b999");

        // Order matters: the request paid from the notification must come before the one paid from
        // the open chat.
        assertEquals(Arrays.asList("250.0 from ChatActivity", "99.0 from ChatActivity"), payments.paid);
    }
}
