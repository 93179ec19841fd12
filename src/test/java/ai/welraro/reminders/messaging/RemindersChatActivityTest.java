/*
 * Drives one signed-up chat screen through a whole conversation in a single test. It waits for the
 * onboarding message, then sends a typed message and checks that it reached the server's store. It
 * then posts a typing event for this user and business, has the agent answer, cuts the network and
 * finally opens Settings from the menu. Each wait goes through StandIn's idleUntil or runUntil
 * with a description, so a failure names the step that never came true. The steps share one
 * activity and one application, so their order matters.
 */
package ai.welraro.reminders.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.R;
import ai.welraro.reminders.RemindersApp;
import ai.welraro.reminders.settings.SettingsActivity;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Rembo chat shows the conversation, sends what the user types to the stand-in, holds
 * the send button while the agent types, shows when the device goes offline and opens Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersChatActivityTest {

    @Test
    public void chatShowsAndSendsMessagesAndFollowsTypingAndNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // get() gives the chat activity opened after sign-up, so the user name read from PrefUtils
        // below belongs to this run.
        RemindersChatActivity chat = RemindersApp.signUpAndOpenChat(app, "Bob").get();
        View list = chat.findViewById(R.id.chat_list);
        View send = chat.findViewById(R.id.sendImage);
        StandIn.idleUntil("the onboarding message", () -> RemindersApp.shows(list, "Hi! Tell me whom to call"));
        assertFalse(chat.findViewById(R.id.attach_pin).isEnabled());

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Remind me to call mom at 6");
        send.performClick();
        StandIn.idleUntil("the message at the stand-in",
                () -> RemindersApp.storedMessages(app).contains("Remind me to call mom at 6"));
        assertTrue(RemindersApp.shows(list, "Remind me to call mom at 6"));

        JsonObject typing = new JsonObject();
        // The typing event is addressed by this run's saved user name and the business's via name;
        // a status of true turns typing on, and the send button must then become disabled.
        typing.addProperty("user_name", PrefUtils.getUsername(app));
        typing.addProperty("business_via_name", "rembo");
        typing.addProperty("status", true);
        RemindersApp.deliver("/stub/typing", typing);
        StandIn.runUntil("send held while the agent types", () -> !send.isEnabled());
        RemindersApp.agentSays(app, "Sure, I will call you at 6");
        // The answer ends the agent's typing.
        StandIn.runUntil("the agent's answer with send back on",
                () -> RemindersApp.shows(list, "Sure, I will call you at 6") && send.isEnabled());

        // Clearing the active network in Robolectric's ConnectivityManager shadow and broadcasting
        // CONNECTIVITY_ACTION is how the chat learns that the device went offline. The action bar
        // subtitle must then equal the network_unavailable string.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The typing indicator's animation goes on after the indicator is gone.
        StandIn.runUntil("the offline header", () -> app.getString(R.string.network_unavailable)
                .equals(String.valueOf(chat.getActionBar().getSubtitle())));

        // Only the intent that the menu item starts is checked; no Settings activity is built from
        // it here.
        shadowOf(chat).clickMenuItem(R.id.reminders_app_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
