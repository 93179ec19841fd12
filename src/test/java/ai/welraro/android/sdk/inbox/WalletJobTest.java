/*
 * Inits the SDK with a PaymentModule that has a balance of 150, and checks that the wallet routes
 * depend on sign-up. Before sign-up, Router.addMoneyToWallet throws; after a sign-up with the
 * smart wallet, each wallet screen request reaches the module as a tab position. Opening an
 * InboxView then makes the wallet exist and its balance known, announced by a local broadcast.
 * Last, a transaction added to the module's history comes back from TransactionRequestor both
 * directly and through the callback.
 */
package ai.welraro.android.sdk.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ai.welraro.android.sdk.Callback;
import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.PaymentApi;
import ai.welraro.android.sdk.PaymentModule;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.TransactionRequestor;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.recharge.Transaction;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A host with a payment module signs up with the smart wallet; the wallet screens and
 * history go to the module, and the inbox has the wallet made and its balance known.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void walletScreensBalanceAndHistoryGoThroughThePaymentModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The module's balance, checked later against getWalletBalance.
        PaymentModule payments = new PaymentModule(150f);
        InitData initData = new InitData.Builder(app).clientMainActivityClass(RemindersChatActivity.class)
                .apiOptions(payments).build();
        WelraroLib.init(initData);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // Without a sign-up this route must throw; fail runs only if it returns.
            Router.addMoneyToWallet(host);
            fail("the wallet needs a sign-up with the smart wallet");
        } catch (WelraroException e) {
            assertEquals(3, e.getError());
        }

        StandIn.signUp(initData, new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee")
                .shouldUseSmartWallet(true).build());
        // A sign-up with the smart wallet alone does not create the wallet; it stays uncreated
        // until the inbox runs.
        assertFalse(WelraroLib.isWalletCreated());
        Router.addMoneyToWallet(host);
        Router.showWalletHistory(host);
        // The module records each requested screen in order, so the list shows that both calls
        // reached it.
        assertEquals(Arrays.asList(PaymentApi.TAB_POSITION_ADD_TO_WALLET, PaymentApi.TAB_POSITION_HISTORY),
                payments.walletScreens);

        // Registered before the inbox resumes, so the balance broadcast cannot be missed.
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(WelraroLib.INTENT_FILTER_ACTION_WALLET_BALANCE));
        InboxView inbox = new InboxView(host);
        inbox.onFinishInflate();
        host.setContentView(inbox);
        inbox.onResume();
        // Once the broadcast has arrived, the created flag and the balance are expected to be set.
        StandIn.idleUntil("the wallet balance broadcast", () -> !broadcasts.isEmpty());
        assertTrue(WelraroLib.isWalletCreated());
        assertEquals(150f, WelraroLib.getWalletBalance(), 0f);
        assertFalse(WelraroLib.isSmartWalletDown());
        inbox.onPause();

        Transaction recharge = new Gson().fromJson("{\"id\":\"t9\",\"merchant\":\"smartapp\",\"amount\":199}",
                Transaction.class);
        payments.history.add(recharge);
        TransactionRequestor requestor = new TransactionRequestor();
        // With one entry in the module's history, the first page of up to 10 is that single
        // transaction.
        assertEquals(Arrays.asList(recharge), requestor.fetchHistory(0, 10));
        List<List<Transaction>> delivered = new ArrayList<>();
        requestor.fetchHistoryAsync(0, 10, new Callback<List<Transaction>>() {
            @Override
            public void success(List<Transaction> result) {
                delivered.add(result);
            }

            @Override
            public void failure(WelraroException e) {
                fail(e.getMessage());
            }
        });
        // The result is checked straight away, with no waiting, so the callback has already run
        // when fetchHistoryAsync returns; a failure call ends the test.
        assertEquals(Arrays.asList(Arrays.asList(recharge)), delivered);
    }
}
