package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.local.DataHelper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The automated reply's typing indicator: its alarm goes off and the open chat shows the
 * agent typing. (The agent's own typing status over MQTT is followed in MqttChatJobTest and
 * RemindersChatActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class TypingJobTest {

    @Test
    public void automatedReplyAlarmShowsTheAgentTypingInTheOpenChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("rembo");
        // No typing dots are shown before the alarm.
        assertNull(chat.findViewById(R.id.typingCircle1));

        long now = System.currentTimeMillis();
        // An alarm for the typing receiver is expected about 3000 ms from now.
        AutomatedMessageTypingReceiver.receiveMessagesIn(app, 0, 3000, DataHelper.getBusiness("rembo").getId());
        ShadowAlarmManager.ScheduledAlarm typingAlarm = null;
        // Other alarms may be scheduled, so the one whose intent targets the typing receiver is
        // picked out.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(AutomatedMessageTypingReceiver.class.getName())) {
                typingAlarm = alarm;
            }
        }
        assertNotNull(typingAlarm);
        // A tolerance of 1000 ms allows for time passing between reading now and scheduling the
        // alarm.
        assertTrue(Math.abs(typingAlarm.getTriggerAtMs() - (now + 3000)) < 1000);

        // The dots pulse without end; frames now come only as the clock is moved on, so the looper
        // runs for a while rather than until it is idle.
        ShadowChoreographer.setPaused(true);
        // Sending the alarm's pending intent stands for the alarm going off.
        typingAlarm.operation.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(chat.findViewById(R.id.typingCircle1));
    }
}
