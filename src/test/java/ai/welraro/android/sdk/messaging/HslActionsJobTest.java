package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.local.DataHelper;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agent's HSL messages, their quick replies and action buttons. */
@RunWith(RobolectricTestRunner.class)
public class HslActionsJobTest {

    @Test
    public void aQuickReplySendsItsMessageAndAButtonOpensTheChannelItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("helpdesk");
        ChatJobs.waitForBroker(app);

        // There are two quick replies, and each label differs from the message it sends.
        ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"TEXT\",\"text\":\"Did that help?\",\"data\":{\"quick_replies\":["
                + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"Yes\",\"is_default\":0,\"payload\":{\"message\":\"Yes, thanks\"}},"
                + "{\"type\":\"TEXT_ONLY\",\"actionable_text\":\"No\",\"is_default\":0,\"payload\":{\"message\":\"No, not yet\"}}]}}");
        ChatJobs.waitToSee(chat, "Did that help?");
        // The tap sends the reply's payload message, not its label, and that message is what
        // appears next.
        ChatJobs.tap(chat, "No");
        ChatJobs.waitToSee(chat, "No, not yet");
        StandIn.idleUntil("the reply at the stand-in", () -> ChatJobs.storedMessages(app, "helpdesk")
                .contains("No, not yet"));

        ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"BUTTON\",\"text\":\"Reminders are set elsewhere\",\"data\":{\"items\":["
                + "{\"type\":\"APP_ACTION\",\"uri\":\"LAUNCH_CHANNEL\",\"actionable_text\":\"Talk to Rembo\",\"is_default\":1,"
                + "\"payload\":{\"via_name\":\"rembo\"}}]}}");
        ChatJobs.waitToSee(chat, "Talk to Rembo");
        // A default APP_ACTION with LAUNCH_CHANNEL opens the channel named in its payload.
        ChatJobs.tap(chat, "Talk to Rembo");
        Intent next = shadowOf(chat).getNextStartedActivity();
        // The business id extra names the opened channel; -1 would mean none was set.
        assertEquals(DataHelper.getBusiness("rembo").getId(), next.getIntExtra("intent_extra_key_business_id", -1));

        // A tabbed list valid for 30 days, just sent, is still open for a choice.
        ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"TAB_LIST\",\"text\":\"Pick a slot\",\"data\":{\"expiry\":2592000,"
                + "\"selection\":\"SELECT_ONE\",\"tabs\":[{\"title\":\"Today\",\"sub_title\":\"Mon\",\"unselected_text\":\"Pick a slot\","
                + "\"tab_items\":[{\"title\":\"10 am\",\"caption\":\"Morning\",\"message\":\"10 am please\",\"price\":200}]}],"
                + "\"actionables\":[{\"type\":\"TAB_LIST_TEXT_ONLY\",\"actionable_text\":\"Book\",\"is_default\":1,"
                + "\"expired_text\":\"These slots have expired\",\"option_selected_text\":\"Book now\","
                + "\"option_unselected_text\":\"Choose a slot\",\"payload\":{\"message\":\"Book this slot\","
                + "\"expired_message\":\"The slots expired\"}}],"
                + "\"analytics\":{\"Category\":\"Slots\",\"Price\":[200],\"Titles\":[\"Today\"],\"Number_Of_Tabs\":1}}}");
        // The expiry is in seconds: 30 × 86400 = 2592000, so a list just sent is far from expired.
        ChatJobs.waitToSee(chat, "10 am");
        // With no slot chosen, the footer shows option_unselected_text and not expired_text.
        assertTrue("the footer asks for a choice", ChatJobs.shows(chat.findViewById(R.id.chat_list), "Choose a slot"));
        assertFalse("the list is shown as expired", ChatJobs.shows(chat.findViewById(R.id.chat_list), "These slots have expired"));
    }
}
