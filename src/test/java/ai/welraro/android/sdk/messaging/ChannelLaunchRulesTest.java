package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.recharge.RechargeActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The channel launch rules: a recharge channel with nothing to read opens the recharge screen instead, unless
 * the host launches it with an automated message, which the opened chat then fetches and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLaunchRulesTest {

    @Test
    public void aRechargeChannelOpensRechargeUnlessAnAutomatedMessageIsAsked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The recharge channel has nothing to read, so Router starts the recharge screen and
        // passes the source on.
        Router.launchChannel(host, "rechargechannel", "Home banner");
        Intent recharge = shadowOf(host).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("Home banner", recharge.getStringExtra("intent_extra_source"));

        // Asking for an automated message overrides the redirect and opens the chat itself.
        Router.launchChannelWithMesssage(host, "rechargechannel", "welcome");
        Intent channel = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), channel.getComponent().getClassName());
        // The chat fetches and shows the automated message only once it is built from this intent.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, channel).setup().get();
        ChatJobs.waitToSee(chat, "Hi! I can recharge your mobile or pay your bills.");
    }
}
