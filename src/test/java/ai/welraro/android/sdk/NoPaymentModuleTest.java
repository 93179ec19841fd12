package ai.welraro.android.sdk;

import static org.junit.Assert.assertNull;

import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wallet in a host without a payment module (the Reminders app): its screens open
 * nothing and refuse nothing, the history is null and the asynchronous one never answers.
 */
@RunWith(RobolectricTestRunner.class)
public class NoPaymentModuleTest {

    @Test
    public void walletAndHistoryDoNothingWithoutAPaymentModule() {
        // The Reminders app's init data hands the SDK no payment module.
        WelraroLib.init(WelraroUtils.getInitData(RuntimeEnvironment.getApplication()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Neither call may throw; with no module they open nothing.
        Router.addMoneyToWallet(host);
        Router.showWalletHistory(host);
        TransactionRequestor requestor = new TransactionRequestor();
        assertNull(requestor.fetchHistory(0, 10));
        // Either answer throws. Nothing is idled afterwards, so only an answer given before this
        // call returns is caught.
        requestor.fetchHistoryAsync(0, 10, new Callback<java.util.List<ai.welraro.android.sdk.recharge.Transaction>>() {
            @Override
            public void success(java.util.List<ai.welraro.android.sdk.recharge.Transaction> result) {
                throw new AssertionError("no payment module answers");
            }

            @Override
            public void failure(WelraroException e) {
                throw new AssertionError("no payment module answers");
            }
        });
    }
}
