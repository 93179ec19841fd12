/*
 * Runs the feedback flow end to end against StandIn. After signing up and opening the channel, an
 * agent message ending in the feedback marker is tapped, which starts AgentDetailsActivity. The
 * rating and the chosen reason then go to the server, and a feedback note is stored in the chat.
 * The second round rates 3 and sends the activity to the background and back before submitting
 * text. It checks that the rating reached the server and that the chat note was written only once.
 * feedback reads back what the server received for this user, and messages lists the channel's
 * stored chat texts.
 */
package ai.welraro.android.sdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.ChatElement;
import ai.welraro.android.sdk.data.local.ChatStore;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.ChatActivity;
import ai.welraro.android.sdk.messaging.ChatJobs;

import android.app.Application;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The agent asks for feedback in the chat; the user rates the agent and says what went wrong. */
@RunWith(RobolectricTestRunner.class)
public class RateAgentJobTest {

    @Test
    public void aLowRatingWithAReasonReachesTheServerAndTheChatNotesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("helpdesk");
        ChatJobs.waitForBroker(app);
        ChatJobs.agentSays(app, "helpdesk", "How did I do?{feedback}");
        ChatJobs.waitToSee(chat, "How did I do?");

        ChatJobs.tap(chat, "How did I do?");
        // The tap recorded an intent for the rating screen, and building an activity from it lets
        // the test drive that screen's views.
        AgentDetailsActivity rating = Robolectric.buildActivity(AgentDetailsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        ((RatingBar) rating.findViewById(R.id.ratingbar)).setRating(2);
        rating.findViewById(R.id.submitText).performClick();
        // The reasons appear asynchronously, so the test idles until the view exists before
        // clicking it.
        StandIn.idleUntil("the reasons", () -> rating.findViewById(R.id.wrong) != null);
        rating.findViewById(R.id.wrong).performClick();
        rating.findViewById(R.id.submit).performClick();

        StandIn.idleUntil("the feedback at the stand-in", () -> feedback(app).size() == 1);
        JsonObject sent = feedback(app).get(0).getAsJsonObject();
        assertEquals(DataHelper.getBusiness("helpdesk").getId(), sent.get("business_id").getAsInt());
        assertEquals(2, sent.get("query_rating").getAsInt());
        // A rating of 2 goes out with query_resolved false, and the chosen reason goes out as its
        // localised preset text.
        assertFalse(sent.get("query_resolved").getAsBoolean());
        assertEquals(app.getString(R.string.feedback_preset_wrong_response), sent.get("feedback").getAsString());
        StandIn.idleUntil("the feedback prompt gone", () -> messages().contains("How did I do?"));
        // The feedback note must be the last chat stored for the channel.
        assertEquals("{feedbackgiven}{Meera}{2}", messages().get(messages().size() - 1));

        // A rating of 3, then the app goes to the background and back before the text is sent:
        // the rating went out on leaving, so it is sent only once.
        ChatJobs.agentSays(app, "helpdesk", "Better this time?{feedback}");
        ChatJobs.waitToSee(chat, "Better this time?");
        ChatJobs.tap(chat, "Better this time?");
        ActivityController<AgentDetailsActivity> again = Robolectric.buildActivity(AgentDetailsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        ((RatingBar) again.get().findViewById(R.id.ratingbar)).setRating(3);
        again.get().findViewById(R.id.submitText).performClick();
        StandIn.idleUntil("the suggestion box", () -> again.get().findViewById(R.id.suggestion) != null);
        // Pause, stop, restart and resume send the rating on leaving, so submitting afterwards
        // must not add a second note.
        again.pause().stop().restart().resume();
        ((EditText) again.get().findViewById(R.id.suggestion)).setText("Answer sooner");
        again.get().findViewById(R.id.submit).performClick();
        // The wait uses >= rather than ==, so an extra send still ends the wait and then fails the
        // exact count below.
        StandIn.idleUntil("the rating at the stand-in", () -> feedback(app).size() >= 2);
        // Counting the notes for a rating of 3 shows that the trip to the background did not write
        // the note twice.
        assertEquals("feedback notes in the chat", 1, Collections.frequency(messages(), "{feedbackgiven}{Meera}{3}"));
        // One server entry per round: the background trip must not add a third.
        assertEquals("feedback at the stand-in", 2, feedback(app).size());
    }

    private static JsonArray feedback(Application app) {
        try {
            // The query picks out only this user's feedback, by the signed-up username.
            return StandIn.call("GET", "/stub/feedback?user_name=" + PrefUtils.getUsername(app), null).getAsJsonArray();
        } catch (java.io.IOException e) {
            // IOException is checked and cannot leave the lambdas passed to idleUntil, so it is
            // rethrown unchecked.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The help desk's stored chats, oldest first. */
    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        // Every element is cast to Chat, so a stored element of another type would throw
        // ClassCastException.
        for (ChatElement element : ChatStore.getChatsForBusiness(DataHelper.getBusiness("helpdesk").getId(), false)) {
            messages.add(((Chat) element).getMessage());
        }
        return messages;
    }
}
