/*
 * Exercises the boot path under Robolectric. Two call reminders are written straight into the
 * reminder table and a BOOT_COMPLETED broadcast is sent. The main looper is then drained so the
 * receiver's work runs. The test expects the SDK to have initialised itself. It reads
 * Robolectric's scheduled alarms, keyed by the _id extra of each alarm's PendingIntent, and checks
 * that there is one alarm per reminder at the expected time.
 */
package ai.welraro.android.sdk.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.ReminderDao;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/** After a reboot the stored call reminders get their alarms again, in a process the app has not set up. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverJobTest {

    /**
     * Saves a call reminder whose base and next time are the same, with a far end time. The cron
     * fields mean second 0, minute 0, hour 18, and daily sets the is_daily_recurring flag.
     */
    private static void store(ReminderDao dao, long id, String next, boolean daily) {
        ContentValues values = new ContentValues();
        values.put("type", "call");
        values.put("active", 1);
        values.put("will_receive_call", 1);
        values.put("is_daily_recurring", daily ? 1 : 0);
        values.put("cron_pattern", "0 0 18 * * ?");
        values.put("base_start_time", next);
        values.put("next_reminder_time", next);
        values.put("end_time", "2099-12-31T23:00:00");
        dao.saveReminder(values, id);
    }

    @Test
    public void bootReArmsFutureCallsAndMovesPastOnesOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimpleDateFormat sdf = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
        // Derived from the clock so that reminder 7 is in the future whenever the test runs.
        // Formatting drops milliseconds, which is why the assertion compares against the parsed
        // string, not the raw millis.
        String inTwoHours = sdf.format(System.currentTimeMillis() + 2 * 3600_000L);
        WelraroDatabaseHelper.init(app);
        ReminderDao dao = ReminderDao.getInstance();
        store(dao, 7, inTwoHours, false);
        // Reminder 8 lies in the past and is daily, so the boot path is expected to roll it
        // forward to a later 18:00 rather than drop it.
        store(dao, 8, "2024-01-08T18:00:00", true);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is dispatched on the main looper, so idling it is what lets the receiver
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WelraroLib.isInitialized());
        Map<Integer, Long> alarmAt = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keys each alarm by the reminder id its PendingIntent carries, or -1 when missing, so
            // the order of scheduling does not matter.
            alarmAt.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("_id", -1), alarm.getTriggerAtMs());
        }
        assertEquals(2, alarmAt.size());
        assertEquals(sdf.parse(inTwoHours).getTime(), (long) alarmAt.get(7));
        // The daily call missed while the phone was off moves to its next occurrence.
        assertEquals("2024-01-09T18:00:00", dao.getReminder(8).getNextReminderTime());
        assertEquals(sdf.parse("2024-01-09T18:00:00").getTime(), (long) alarmAt.get(8));
    }
}
