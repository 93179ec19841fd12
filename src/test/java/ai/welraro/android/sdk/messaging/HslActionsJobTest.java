package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.local.DataHelper;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the agent's HSL messages, their quick replies and action buttons. */
@RunWith(RobolectricTestRunner.class)
public class HslActionsJobTest {

    @Test
    public void aQuickReplySendsItsMessageAndAButtonOpensTheChannelItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("helpdesk");
        ChatJobs.waitForBroker(app);

        ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"TEXT\",\"text\":\"Did that help?\",\"data\":{\"quick_replies\":["
                + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"Yes\",\"is_default\":0,\"payload\":{\"message\":\"Yes, thanks\"}},"
                + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"No\",\"is_default\":0,\"payload\":{\"message\":\"No, not yet\"}}]}}");
        ChatJobs.waitToSee(chat, "Did that help?");
        ChatJobs.tap(chat, "No");
        ChatJobs.waitToSee(chat, "No, not yet");
        StandIn.idleUntil("the reply at the stand-in", () -> ChatJobs.storedMessages(app, "helpdesk")
                .contains("No, not yet"));

        ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"BUTTON\",\"text\":\"Reminders are set elsewhere\",\"data\":{\"items\":["
                + "{\"type\":\"APP_ACTION\",\"uri\":\"LAUNCH_CHANNEL\",\"actionable_text\":\"Talk to Rembo\",\"is_default\":1,"
                + "\"payload\":{\"via_name\":\"rembo\"}}]}}");
        ChatJobs.waitToSee(chat, "Talk to Rembo");
        ChatJobs.tap(chat, "Talk to Rembo");
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(DataHelper.getBusiness("rembo").getId(), next.getIntExtra("intent_extra_key_business_id", -1));
    }
}
