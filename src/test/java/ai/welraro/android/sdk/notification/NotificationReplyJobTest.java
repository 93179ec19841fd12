/*
 * Checks the replies a text chat's notification offers. push has the agent send a chat, hands it
 * to the SDK as a push bundle and waits for that business's notification. runService sends an
 * action's PendingIntent, with any fill-in intent, and then runs the service it starts, because
 * Robolectric does not run started services on its own. First the "Okay" action sends a thumbs-up
 * and marks the pushed chat read. Then a typed reply goes out through the wearable Reply action.
 * Finally, with two businesses' notifications up, a reply on helpdesk's must land in helpdesk's
 * conversation.
 */
package ai.welraro.android.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.LiveSession;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * From a text chat's notification the user answers "Okay" (a thumbs-up) or replies
 * with a text; either reaches the stand-in and clears the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReplyJobTest {
    /**
     * Shared by the helpers below and set at the start of the test.
     */
    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * Rembo's business id, which is also the id of its notification.
     */
    private int rembo;

    @Test
    public void okayAndReplyReachTheAgent() throws Exception {
        app = LiveSession.signUp("Divya Menon");
        notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class));
        rembo = DataHelper.getBusiness("rembo").getId();

        String pushId = push("Shall I remind you at 7 am?");
        Notification question = notifications.getNotification(rembo);
        assertEquals("Okay", question.actions[0].title.toString());
        // A null fill-in leaves the action's own intent unchanged.
        runService(question.actions[0].actionIntent, null);
        // The thumbs-up is checked as "{emoticon}{thumbsup}" in the conversation fetched from
        // StandIn.
        StandIn.idleUntil("the thumbs-up at the stand-in", () -> conversation().contains("{emoticon}{thumbsup}"));
        // The pushed chat is stored under "push_" followed by its push id.
        assertTrue(ChatStore.getChatById("push_" + pushId).isRead());
        StandIn.idleUntil("the notification cleared", () -> notifications.getNotification(rembo) == null);

        push("And on weekends?");
        // The Reply action is read from the notification's wearable extender.
        Notification.Action reply = new Notification.WearableExtender(notifications.getNotification(rembo))
                .getActions().get(0);
        assertEquals("Reply", reply.title.toString());
        Intent answer = new Intent();
        Bundle typed = new Bundle();
        typed.putCharSequence(NotificationManager.EXTRA_VOICE_REPLY, "Only on Sundays");
        // Puts the typed text into the answer intent under the reply action's remote inputs, read
        // back with the EXTRA_VOICE_REPLY key.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        runService(reply.actionIntent, answer);
        StandIn.idleUntil("the reply at the stand-in", () -> conversation().contains("Only on Sundays"));
        StandIn.idleUntil("the notification cleared", () -> notifications.getNotification(rembo) == null);

        // With two businesses' notifications up, a reply on the older one goes to its business.
        int helpdesk = DataHelper.getBusiness("helpdesk").getId();
        // Helpdesk is pushed first, so its notification is the older of the two.
        push("helpdesk", "Is your order still late?");
        push("Shall I remind you on Mondays too?");
        reply = new Notification.WearableExtender(notifications.getNotification(helpdesk)).getActions().get(0);
        answer = new Intent();
        // Reuses the same bundle; writing the same key again replaces the earlier reply text.
        typed.putCharSequence(NotificationManager.EXTRA_VOICE_REPLY, "Yes, two days late");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        runService(reply.actionIntent, answer);
        // Waits on both conversations, so a reply sent to the wrong business still ends the wait
        // and the next assertion reports it.
        StandIn.idleUntil("the reply at the stand-in", () -> (conversation("helpdesk") + conversation())
                .contains("Yes, two days late"));
        assertTrue("the reply is in the helpdesk conversation", conversation("helpdesk").contains("Yes, two days late"));
    }

    /** The agent's chat as a CleverTap push hands it to the SDK; returns its push id. */
    private String push(String body) {
        // Pushes to rembo, the default business.
        return push("rembo", body);
    }

    private String push(String viaName, String body) {
        // The agent's send returns the push id under "push_id".
        String pushId = LiveSession.agentSays(app, viaName, body).get("push_id").getAsString();
        Bundle push = new Bundle();
        // The bundle carries only the "wzrk_pn" flag and the push id; handleNotification is given
        // nothing else.
        push.putString("wzrk_pn", "true");
        push.putString("push_id", pushId);
        NotificationManager.handleNotification(app, push);
        int business = DataHelper.getBusiness(viaName).getId();
        // Each business's notification is looked up under that business's id, so the wait is per
        // business.
        StandIn.idleUntil("the notification", () -> notifications.getNotification(business) != null);
        return pushId;
    }

    /** Sends a notification action's intent (filled in with fillIn) and runs the service it starts. */
    private void runService(PendingIntent action, Intent fillIn) throws Exception {
        // send(context, code, fillIn) merges fillIn into the action's intent, which is how the
        // typed reply reaches the service.
        action.send(app, 0, fillIn);
        Intent started = shadowOf(app).getNextStartedService();
        Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        // Creates the service and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    private String conversation() {
        return conversation("rembo");
    }

    private String conversation(String viaName) {
        try {
            // Fetches the business's whole conversation for the signed-up user from StandIn and
            // returns it as one string for contains checks.
            return StandIn.call("GET", "/stub/messages?user_name=" + PrefUtils.getUsername(app)
                    + "&business_via_name=" + viaName, null).toString();
        } catch (IOException e) {
            // Rethrown unchecked so conversation can be called inside the wait lambdas, which
            // cannot throw IOException.
            throw new UncheckedIOException(e);
        }
    }
}
