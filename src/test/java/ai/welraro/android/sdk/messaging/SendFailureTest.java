/*
 * Checks how a failed send is recovered. StandIn's /stub/outage endpoint is switched on, so the
 * typed message is refused and the chat shows the not-sent label. The outage is then switched off
 * and the message is tapped, which sends it again. The test passes once the message reaches
 * StandIn and the not-sent label is gone from the chat list.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sending's error path: a message the server refuses shows as not sent, and a tap sends it again. */
@RunWith(RobolectricTestRunner.class)
public class SendFailureTest {

    @Test
    public void aMessageTheServerRefusesIsSentAgainOnATap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("helpdesk");
        // Reads the label from resources, so the checks follow whatever text the string resource
        // holds.
        String notSent = app.getString(R.string.message_not_sent);

        // While down is true, StandIn refuses the send that follows.
        StandIn.call("POST", "/stub/outage", "{\"down\":true}");
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Are you there?");
        chat.findViewById(R.id.sendImage).performClick();
        ChatJobs.waitToSee(chat, notSent);

        StandIn.call("POST", "/stub/outage", "{\"down\":false}");
        // Tapping the failed message's own text is what triggers the resend.
        ChatJobs.tap(chat, "Are you there?");
        StandIn.idleUntil("the message at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "Are you there?") != null);
        // The label must disappear from the whole chat list, not just from this one row.
        StandIn.idleUntil("the message marked sent", () -> !ChatJobs.shows(chat.findViewById(R.id.chat_list), notSent));
    }
}
