/*
 * Opens sign-up and first submits through the keyboard's done action on an empty name, checking
 * that the empty-name error shows. It then submits a name through RemindersApp.submit, which
 * returns the intent for the chat. The server's user record must hold that name, and the intent
 * must carry business id 1 and the onboarding automated-message key. Building the chat from that
 * intent must show the onboarding message and store it at the server.
 */
package ai.welraro.reminders.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.R;
import ai.welraro.reminders.RemindersApp;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's sign-up screen signs the user up at the stand-in and opens the Rembo chat. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Test
    public void submittingANameSignsUpAndOpensTheRemboChatWithItsWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignUpActivity signUp = RemindersApp.openSignUp(app).get();

        // the keyboard's done action submits as well: on the still empty name it asks for one
        ((EditText) signUp.findViewById(R.id.name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(RemindersApp.shows(signUp.findViewById(android.R.id.content), app.getString(R.string.empty_name_error)));

        Intent chat = RemindersApp.submit(signUp, "Alice");

        // The record is looked up by the user name the app saved in PrefUtils, not by the display
        // name typed in.
        JsonObject user = StandIn.call("GET", "/stub/user?user_name=" + PrefUtils.getUsername(app), null)
                .getAsJsonObject();
        assertEquals("Alice", user.getAsJsonObject("profile").get("name").getAsString());
        assertEquals(RemindersChatActivity.class.getName(), chat.getComponent().getClassName());
        // rembo is business 1 at the stand-in, synced before the sign-up.
        assertEquals(1, chat.getIntExtra("intent_extra_key_business_id", -1));
        // The extras are read by their exact key strings, so a renamed key in the app fails these
        // checks.
        assertEquals("onboarding_rembo", chat.getStringExtra("intent_extra_key_automated_message"));

        RemindersChatActivity screen = Robolectric.buildActivity(RemindersChatActivity.class, chat).setup().get();
        StandIn.idleUntil("the onboarding message", () -> RemindersApp.shows(screen.findViewById(R.id.chat_list),
                "Hi! Tell me whom to call and when"));
        // Showing the message is not enough; it must also be among the server's stored messages.
        assertTrue(RemindersApp.storedMessages(app).contains("Hi! Tell me whom to call and when"));
    }
}
