/*
 * Drives a reminder from the messaging entry point through to storage and alarms. A SILENT chat
 * carrying a NON_UI_REMINDERS item is handed to ChatService.silentMessageReceived, which must save
 * the reminder in ReminderDao, send a local broadcast that the table changed, and schedule an
 * AlarmManager alarm at the reminder's time. A second message with the same id and active false
 * must then deactivate the row and drop it from the active list, the call list and the time
 * lookup. It must also cancel the alarm and broadcast again. setUp initialises the SDK, empties
 * the tables and stores the business the chats come from.
 */
package ai.welraro.android.sdk.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.api.model.Chat;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.internal.Constants;
import ai.welraro.android.sdk.messaging.ChatService;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReminderDaoTest {

    private Application app;
    private Business business;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(app, "http://127.0.0.1:1/");
        Common.getInstance().setApplicationContext(app);
        WelraroDatabaseHelper.getInstance().clearAllTables();
        business = new Gson().fromJson("{\"id\":5,\"name\":\"Rembo\",\"via_name\":\"rembo\",\"active\":true}", Business.class);
        // The reminder JSON in the test uses the same via_name as this saved business.
        BusinessStore.saveBusiness(business);
    }

    /**
     * A SILENT chat carrying one NON_UI_REMINDERS item, as the server sends it over MQTT.
     */
    private void receiveReminder(String reminderJson) {
        // The caller's JSON becomes the data of the single item, so it must be a complete JSON
        // object.
        String body = "{\"type\":\"SILENT\",\"text\":\"\",\"data\":{\"items\":[{\"type\":\"NON_UI_REMINDERS\",\"data\":"
                + reminderJson + "}]}}";
        // System.nanoTime gives each chat a distinct id.
        ChatService.silentMessageReceived(business, new Chat("s" + System.nanoTime(), body, business, 0, 0));
    }

    @Test
    public void reminderFromServerIsSavedWithItsAlarmAndDeletedWithIt() throws Exception {
        // The receiver runs on the main looper, so a broadcast is only counted after the looper is
        // idled.
        AtomicInteger tableChanges = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tableChanges.incrementAndGet();
            }
        }, new IntentFilter(Constants.INTENT_FILTER_REMINDERS_TABLE_CHANGED));

        receiveReminder("{\"id\":42,\"type\":\"call\",\"active\":true,\"display_title\":\"Drink water\","
                + "\"via_name\":\"rembo\",\"will_receive_call\":true,\"call_timeout\":45,"
                + "\"first_occurrence_time\":\"2030-01-08T18:00:00\",\"end_time\":\"2030-01-08T18:00:00\"}");
        // Work posted to the main looper, including broadcast delivery, runs only when the test
        // idles it.
        shadowOf(Looper.getMainLooper()).idle();

        ReminderDao dao = ReminderDao.getInstance();
        Reminder saved = dao.getReminder(42);
        assertEquals("Drink water", saved.getDisplayTitle());
        // The next reminder time comes from first_occurrence_time.
        assertEquals("2030-01-08T18:00:00", saved.getNextReminderTime());
        assertEquals(45, saved.getCallTimeout());
        assertTrue(saved.isActive());
        assertEquals(1, dao.getCallReminders().size());
        // The time lookup returns the id of the active reminder at that exact timestamp string.
        assertEquals(42, dao.getReminderIdForTime("2030-01-08T18:00:00"));
        assertEquals(1, tableChanges.get());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger time is parsed with the SDK's own formatter, so the check follows
        // whatever time zone that formatter uses.
        long expected = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf().parse("2030-01-08T18:00:00").getTime();
        assertEquals(expected, alarm.getTriggerAtMs());
        // The alarm's PendingIntent carries the reminder id under the "_id" extra; -1 shows up
        // only if the extra is missing.
        assertEquals(42, shadowOf(alarm.operation).getSavedIntent().getIntExtra("_id", -1));

        // Only id and active are sent. The update must deactivate the existing row while keeping
        // it readable, since getReminder(42) still returns it.
        receiveReminder("{\"id\":42,\"active\":false}");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dao.getReminder(42).isActive());
        assertTrue(dao.getCallReminders().isEmpty());
        assertTrue(dao.getReminders(true).isEmpty());
        // -1 is the lookup's result when no active reminder matches the time.
        assertEquals(-1, dao.getReminderIdForTime("2030-01-08T18:00:00"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // One broadcast for each received reminder, so two in total.
        assertEquals(2, tableChanges.get());
    }
}
