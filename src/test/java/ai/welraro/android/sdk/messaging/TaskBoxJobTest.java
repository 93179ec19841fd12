/*
 * Checks the task box from tap to answered form. A MessagingEventListener records each tapped
 * task's question. Tapping "Remind me to call" must notify the listener at once and send the task
 * message. The task opens the "Call reminder" form; its Time field is set to 9:30 with a
 * TimePickerDialog and the form is sent. The answer must arrive as a type-17 message, and the form
 * must then leave the chat.
 */
package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertEquals;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.api.model.Task;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A task picked from the channel's task box, and the chat form it opens. */
@RunWith(RobolectricTestRunner.class)
public class TaskBoxJobTest {

    @Test
    public void aTaskGoesOutAndItsFormIsAnsweredInTheChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        List<String> tapped = new ArrayList<>();
        // The listener is registered before the channel opens, so the tap can reach it.
        MessagingClient.getInstance().setMessagingEventListener(new MessagingEventListener() {
            @Override
            public void onTaskBoxItemClicked(Task task) {
                tapped.add(task.getQuestion());
            }

            @Override
            public void onUnreadMessageCountChanged(int count) {
            }
        });
        ChatActivity chat = ChatJobs.openChannel("rembo");

        ChatJobs.waitToSee(chat, "Remind me to call");
        ChatJobs.tap(chat, "Remind me to call");
        // Checked with no wait, so the listener must be called during the tap itself.
        assertEquals(Collections.singletonList("Remind me to call"), tapped);
        // The task goes out as "Remind me to call someone{task}", which is not the tapped label.
        StandIn.idleUntil("the task at the stand-in", () -> ChatJobs.sent(app, "rembo", "Remind me to call someone{task}") != null);
        ChatJobs.waitToSee(chat, "Call reminder");

        // The Time field is found as an empty field labelled "Time"; clicking it opens the time
        // picker.
        ChatJobs.findEmpty(chat.findViewById(R.id.chat_list), "Time").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:30 reaches the form's answer as "time: 9 30 AM", after the form title and a CRLF.
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        chat.findViewById(R.id.form_send).performClick();

        StandIn.idleUntil("the form's answer at the stand-in", () -> ChatJobs.sent(app, "rembo", "Call reminder\r\n") != null);
        JsonObject answer = ChatJobs.sent(app, "rembo", "Call reminder\r\n");
        assertEquals(17, answer.get("message_type").getAsInt());
        assertEquals("Call reminder\r\ntime: 9 30 AM", answer.get("body").getAsString());
        // The form is gone once its send button is no longer in the view tree.
        StandIn.idleUntil("the answered form gone", () -> chat.findViewById(R.id.form_send) == null);
    }
}
