package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.Task;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A host app that keeps its own chat entry point: unread counts in, messages out. */
@RunWith(RobolectricTestRunner.class)
public class MessagingClientJobTest {

    /**
     * The host's listener collects every unread count it is told, in order.
     */
    @Test
    public void theHostHearsUnreadCountsAndSendsMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        Robolectric.buildActivity(Activity.class).setup();
        ChatJobs.waitForBroker(app);
        List<Integer> counts = new ArrayList<>();
        MessagingEventListener listener = new MessagingEventListener() {
            @Override
            public void onTaskBoxItemClicked(Task task) {
            }

            @Override
            public void onUnreadMessageCountChanged(int count) {
                counts.add(count);
            }
        };
        MessagingClient.getInstance().setMessagingEventListener(listener);
        StandIn.idleUntil("the first count", () -> !counts.isEmpty());
        // The cast keeps assertEquals from being ambiguous between its long and Object overloads
        // when given an int and an Integer.
        assertEquals(0, (int) counts.get(0));

        ChatJobs.agentSays(app, "helpdesk", "Your ticket is open");
        // The test waits for the value 1 rather than reading a fixed index, since the count may be
        // reported more than once.
        StandIn.idleUntil("the count after the agent's message", () -> counts.contains(1));
        MessagingClient.getInstance().sendMessage("Thanks", "helpdesk");
        // sent returns null until the host's message has reached the server.
        StandIn.idleUntil("the host's message at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "Thanks") != null);
    }
}
