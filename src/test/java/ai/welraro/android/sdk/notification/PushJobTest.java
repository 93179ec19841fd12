/*
 * Feeds three push bundles in turn to NotificationManager.handleNotification for a signed-up
 * LiveSession, then checks what each leaves behind in ChatStore and in Robolectric's shadow
 * notification manager. The first two pushes come after an agent message, so the push has a
 * message to fetch or sync. The third needs no message and is checked straight after the call.
 */
package ai.welraro.android.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.LiveSession;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The host's push handler hands each push to the SDK. A CleverTap push is fetched as a chat
 * and shown with the campaign's title and text, a Welraro message push syncs the unread chats
 * while the broker is not connected, and a queueing push tells the user through the host's main
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void pushesBringChatsAndNotices() throws Exception {
        Application app = LiveSession.signUp("Kavya Iyer");
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(android.app.NotificationManager.class));
        // The business id doubles as the notification id, so the pushed chat's notification is
        // looked up under it.
        int rembo = DataHelper.getBusiness("rembo").getId();

        // The push_id comes back from the agent's message and ties the push to it; the fetched
        // chat is then stored as "push_" plus that id, which is what the lookup below uses.
        String pushId = LiveSession.agentSays(app, "rembo", "Your pills are due").get("push_id").getAsString();
        Bundle cleverTap = new Bundle();
        cleverTap.putString("wzrk_pn", "true");
        cleverTap.putString("push_id", pushId);
        cleverTap.putString("type", "content_from_clevertap");
        cleverTap.putString("nt", "Health reminder");
        cleverTap.putString("nm", "Time for your evening pills");
        NotificationManager.handleNotification(app, cleverTap);
        // The test waits until a notification exists under the business id before reading the
        // stored chat, so the fetch is expected to finish after handleNotification returns.
        StandIn.idleUntil("the pushed chat shown", () -> notifications.getNotification(rembo) != null);
        Chat pushed = ChatStore.getChatById("push_" + pushId);
        assertEquals("Your pills are due", pushed.getMessage());
        // The campaign's own title and text are shown.
        Notification campaign = notifications.getNotification(rembo);
        // The values put under "nt" and "nm" are expected as the notification's title and text,
        // not the fetched message "Your pills are due".
        assertEquals("Health reminder", campaign.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Time for your evening pills", campaign.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The message's pk is the chat id the sync must store, since the push itself carries no
        // id.
        String id = LiveSession.agentSays(app, "rembo", "Did you take them?").get("pk").getAsString();
        Bundle welraro = new Bundle();
        welraro.putString("fromWelraro", "true");
        welraro.putString("type", "message_payload");
        NotificationManager.handleNotification(app, welraro);
        StandIn.idleUntil("the unread chat synced", () -> ChatStore.getChatById(id) != null);

        Bundle queueing = new Bundle();
        queueing.putString("fromWelraro", "true");
        queueing.putString("type", "queueing");
        queueing.putString("message", "An agent is free to chat now");
        NotificationManager.handleNotification(app, queueing);
        // There is no wait here, so the queueing notice must already be posted when
        // handleNotification returns, under the fixed id 427845.
        Notification notice = notifications.getNotification(427845);
        assertEquals("An agent is free to chat now", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(RemindersChatActivity.class.getName(), opens.getComponent().getClassName());
        // The default of false means a missing extra fails the check as surely as a false one.
        assertTrue(opens.getBooleanExtra(NotificationManager.INTENT_EXTRA_KEY_QUEUEING_ON, false));
    }
}
