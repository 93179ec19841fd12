package ai.welraro.android.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.LiveSession;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.messaging.ChatActivity;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * An agent's chat pushed while the app is away shows as a notification that opens
 * its channel; a call chat's notification dials, a text chat's notification writes the SMS.
 * Notifications turned off, none is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationJobTest {
    /**
     * These fields are shared with the helpers below.
     */
    private Application app;
    private ShadowNotificationManager notifications;
    private int rembo;

    @Test
    public void aChatNotificationOpensItsChannelAndItsActionsDialAndText() throws Exception {
        app = LiveSession.signUp("Nikhil Shah");
        notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class));
        // The business id is also the notification's id, so notifications are looked up by it.
        rembo = DataHelper.getBusiness("rembo").getId();

        Notification call = pushed("{call}{+919876543210}Call our helpline");
        assertEquals("Rembo", call.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent[] opens = shadowOf(call.contentIntent).getSavedIntents();
        // The content intent may carry several intents; the last one is the one that opens the
        // channel.
        Intent channel = opens[opens.length - 1];
        assertEquals(ChatActivity.class.getName(), channel.getComponent().getClassName());
        // The default of -1 makes a missing extra fail.
        assertEquals(rembo, channel.getIntExtra("intent_extra_key_business_id", -1));
        assertEquals("Notification", channel.getStringExtra("intent_extra_source"));

        assertEquals("Call", call.actions[0].title.toString());
        // The action starts a service, not an activity. runService runs it so that its dial intent
        // appears.
        runService(call.actions[0].actionIntent);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+919876543210"), dial.getData());
        // Handling the action removes the notification.
        assertNull(notifications.getNotification(rembo));

        // "{text}{number}{STOP}" gives a "Send SMS" action whose body is "STOP".
        Notification text = pushed("{text}{+919876543210}{STOP}");
        assertEquals("Send SMS", text.actions[0].title.toString());
        runService(text.actions[0].actionIntent);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:+919876543210"), sms.getData());
        assertEquals("STOP", sms.getStringExtra("sms_body"));
        assertNull(notifications.getNotification(rembo));

        // Turned off by the host (its settings screen), a chat comes in without a notification:
        // the next one shown after turning them on again is alone in it.
        WelraroLib.setNotificationEnabled(false);
        String pushId = push("Quiet hours start now");
        // The chat is stored under "push_" plus the push id even with notifications off. Waiting
        // for it before turning them back on keeps it out of the next notification.
        StandIn.idleUntil("the quiet chat stored", () -> ChatStore.getChatById("push_" + pushId) != null);
        WelraroLib.setNotificationEnabled(true);
        Notification next = pushed("Quiet hours are over");
        // contains, not equals, since the text may be formatted around the message.
        assertTrue(next.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Quiet hours are over"));
    }

    /** The agent's chat, pushed and shown; returns its notification. */
    private Notification pushed(String body) {
        push(body);
        StandIn.idleUntil("the notification", () -> notifications.getNotification(rembo) != null);
        return notifications.getNotification(rembo);
    }

    /** The agent's chat as a CleverTap push hands it to the SDK; returns the push id. */
    private String push(String body) {
        // The push id comes from the server's reply to the agent's message.
        String pushId = LiveSession.agentSays(app, "rembo", body).get("push_id").getAsString();
        Bundle push = new Bundle();
        push.putString("wzrk_pn", "true");
        push.putString("push_id", pushId);
        NotificationManager.handleNotification(app, push);
        return pushId;
    }

    /** Sends a notification action's intent and runs the service it starts. */
    private void runService(PendingIntent action) throws Exception {
        action.send();
        Intent started = shadowOf(app).getNextStartedService();
        // asSubclass throws ClassCastException if the started component is not a Service.
        Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
        // This runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }
}
