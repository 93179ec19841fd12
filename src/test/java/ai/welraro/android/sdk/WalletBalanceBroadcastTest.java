/*
 * Checks how WelraroSingleton turns wallet details into local broadcasts. Details with a balance
 * produce the wallet-balance action, and details without one produce the wallet-down action.
 * Receivers are registered through LocalBroadcastManager before the calls, and one of them is
 * unregistered again. The main looper is idled after each call, since delivery happens only when
 * queued work runs.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.data.api.model.WalletDetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's wallet broadcasts go through the LocalBroadcastManager replacement: on the main looper,
 * to registered receivers whose filter matches, and not to unregistered ones.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletBalanceBroadcastTest {

    /**
     * Records only the action of each intent it receives, in arrival order.
     */
    private static class Recorder extends BroadcastReceiver {
        final List<String> actions = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            actions.add(intent.getAction());
        }
    }

    private static WalletDetails wallet(Float balance) {
        // Gson builds the object from an empty JSON object, so no constructor arguments are needed
        // and only the balance is ever set.
        WalletDetails details = new Gson().fromJson("{}", WalletDetails.class);
        // A null balance leaves the field unset; below, that is the case that yields the
        // wallet-down broadcast.
        if (balance != null) {
            details.setBalance(balance);
        }
        return details;
    }

    @Test
    public void walletBroadcastsReachMatchingRegisteredReceiversOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Recorder balance = new Recorder();
        Recorder unregistered = new Recorder();
        Recorder down = new Recorder();
        manager.registerReceiver(balance, new IntentFilter(WelraroLib.INTENT_FILTER_ACTION_WALLET_BALANCE));
        // Registered with the same filter as the balance receiver and then removed, to show that
        // unregistering stops delivery even when the filter matches.
        manager.registerReceiver(unregistered, new IntentFilter(WelraroLib.INTENT_FILTER_ACTION_WALLET_BALANCE));
        manager.registerReceiver(down, new IntentFilter(WelraroLib.INTENT_FILTER_ACTION_WALLET_DOWN));
        manager.unregisterReceiver(unregistered);

        WelraroSingleton.INSTANCE.handleWalletDetailsFromApiResponse(context, wallet(150f));
        // Right after the call nothing has arrived yet; idling the main looper runs the queued
        // delivery.
        assertTrue("delivered later on the main looper", balance.actions.isEmpty());
        shadowOf(getMainLooper()).idle();

        assertEquals(Collections.singletonList(WelraroLib.INTENT_FILTER_ACTION_WALLET_BALANCE), balance.actions);
        assertTrue(unregistered.actions.isEmpty());
        assertTrue(down.actions.isEmpty());

        // No balance this time: the down receiver gets its first event, and the balance receiver
        // stays at one.
        WelraroSingleton.INSTANCE.handleWalletDetailsFromApiResponse(context, wallet(null));
        shadowOf(getMainLooper()).idle();

        assertEquals(Collections.singletonList(WelraroLib.INTENT_FILTER_ACTION_WALLET_DOWN), down.actions);
        assertEquals(1, balance.actions.size());
        assertTrue(unregistered.actions.isEmpty());
    }
}
