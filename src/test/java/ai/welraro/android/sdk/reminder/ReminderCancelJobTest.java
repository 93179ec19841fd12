/*
 * Drives the incoming-call screen for a reminder and checks its cancel option. Helpers shared from
 * ReminderCallJobTest set up device sounds, deliver a reminder due in an hour, and ring it to
 * obtain a ReminderCallActivity. StandIn.signUp runs before them. Tapping the third entry of the
 * options list must finish the screen. Afterwards the StandIn server's record of the user's chat
 * with rembo must contain the cancel message.
 */
package ai.welraro.android.sdk.reminder;

import static ai.welraro.android.sdk.reminder.ReminderCallJobTest.deviceSounds;
import static ai.welraro.android.sdk.reminder.ReminderCallJobTest.inHours;
import static ai.welraro.android.sdk.reminder.ReminderCallJobTest.receiveReminder;
import static ai.welraro.android.sdk.reminder.ReminderCallJobTest.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The call screen's cancel option: it tells the assistant, through the chat, to cancel the reminder. */
@RunWith(RobolectricTestRunner.class)
public class ReminderCancelJobTest {

    @Test
    public void cancelOptionTellsTheAssistantAndClosesTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceSounds(app);
        StandIn.signUp(WelraroUtils.getInitData(app),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build());
        receiveReminder("", inHours(1));
        ReminderCallActivity screen = ring(app).get();

        screen.findViewById(R.id.call_options).performClick();
        // Idling the main looper lets work posted by the options click run before the list's
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView cancel = (TextView) ((ViewGroup) screen.findViewById(R.id.options_list)).getChildAt(2);
        assertEquals("Cancel reminder", cancel.getText().toString());
        cancel.performClick();

        assertTrue(screen.isFinishing());
        String messages = "/stub/messages?user_name=" + PrefUtils.getUsername(app) + "&business_via_name=rembo";
        // The message reaches the server after the screen has closed, so the test polls the
        // messages endpoint. An IOException fails the test at once instead of being retried.
        StandIn.idleUntil("the cancel message at the stand-in", () -> {
            try {
                return StandIn.call("GET", messages, null).toString()
                        .contains("Cancel reminder Drink water (id 42, type call)");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
