package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.StandIn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A host opens a channel, the user and the agent talk in it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobTest {

    @Test
    public void openingAChannelShowsItsMessagesAndAConversationGoesBothWays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        // The agent writes before the channel opens, so the chat can only show this from the
        // messages it loads on opening.
        ChatJobs.agentSays(app, "helpdesk", "Welcome to the help desk");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        Router.launchChannel(host, "helpdesk");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // launchChannel without a source marks the launch "Direct Launch".
        assertEquals("Direct Launch", intent.getStringExtra("intent_extra_source"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ChatJobs.waitToSee(chat, "Welcome to the help desk");

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("My order is late");
        chat.findViewById(R.id.sendImage).performClick();
        ChatJobs.waitToSee(chat, "My order is late");
        StandIn.idleUntil("the message at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "My order is late") != null);

        ChatJobs.waitForBroker(app);
        ChatJobs.agentSays(app, "helpdesk", "Sorry, checking now");
        ChatJobs.waitToSee(chat, "Sorry, checking now");
    }
}
