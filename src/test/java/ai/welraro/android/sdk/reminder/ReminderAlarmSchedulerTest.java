/*
 * Checks how ReminderAlarmScheduler.scheduleNextOccurrence advances a daily call reminder, writes
 * the result back through ReminderDao, and sets or withholds an alarm. Each test stores a reminder
 * that starts at 10:00 with an 18:00 daily cron via storeDailyReminder. It calls the scheduler
 * once, then reads the row back and inspects Robolectric's AlarmManager shadow. The three cases
 * differ only in the end time: far in the future, a date with no time of day, and the next
 * morning.
 */
package ai.welraro.android.sdk.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.local.ReminderDao;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmSchedulerTest {

    @Test
    public void recurringReminderIsScheduledAtItsNextOccurrence() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ReminderDao dao = storeDailyReminder(context, 7, "2030-12-31T23:00:00");

        ReminderAlarmScheduler.scheduleNextOccurrence(context, dao.getReminder(7), dao);

        // Daily at 18:00, so the next occurrence after 10:00 is the same day's 18:00.
        assertEquals("2030-01-08T18:00:00", dao.getReminder(7).getNextReminderTime());
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger is parsed with the same SDK formatter, so the comparison uses that
        // formatter's time zone instead of a hard-coded epoch value.
        long expected = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf().parse("2030-01-08T18:00:00").getTime();
        assertEquals(expected, alarm.getTriggerAtMs());
        // From Lollipop on, the scheduler sets an alarm clock.
        assertEquals(AlarmClockScheduler.class, ReminderAlarmScheduler.getAlarmScheduler().getClass());
        assertNotNull(alarm.getAlarmClockInfo());
        // The alarm's PendingIntent is expected to open ReminderCallActivity directly, with the
        // reminder id carried as the _id extra.
        Intent opened = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderCallActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("_id", -1));
    }

    @Test
    public void endTimeWithoutATimeOfDayEndsTheSeries() {
        Application context = RuntimeEnvironment.getApplication();
        // The end value has no time part. The test expects the scheduler to deactivate the
        // reminder instead of scheduling it, leaving no alarm behind.
        ReminderDao dao = storeDailyReminder(context, 8, "2030-12-31");

        ReminderAlarmScheduler.scheduleNextOccurrence(context, dao.getReminder(8), dao);

        assertFalse(dao.getReminder(8).isActive());
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void dailyReminderIsNotScheduledPastTheEndOnTheNextDay() {
        Application context = RuntimeEnvironment.getApplication();
        // Ends the next morning, before that day's 18:00.
        ReminderDao dao = storeDailyReminder(context, 9, "2030-01-09T09:00:00");

        ReminderAlarmScheduler.scheduleNextOccurrence(context, dao.getReminder(9), dao);

        // The stored next time stays at the 10:00 start: the test expects deactivation without a
        // new occurrence being written.
        assertEquals("2030-01-08T10:00:00", dao.getReminder(9).getNextReminderTime());
        assertFalse(dao.getReminder(9).isActive());
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    /** Stores a daily call reminder at 18:00, starting 2030-01-08T10:00:00, that ends at endTime. */
    private static ReminderDao storeDailyReminder(Application context, int id, String endTime) {
        // The database helper is initialised with this test's application before the DAO singleton
        // is taken.
        WelraroDatabaseHelper.init(context);
        ReminderDao dao = ReminderDao.getInstance();
        ContentValues values = new ContentValues();
        values.put("type", "call");
        values.put("active", 1);
        values.put("will_receive_call", 1);
        values.put("is_daily_recurring", 1);
        values.put("cron_pattern", "0 0 18 * * ?");
        values.put("base_start_time", "2030-01-08T10:00:00");
        // next_reminder_time equals the base start, so the scheduler begins from 10:00. In the
        // first test this yields 18:00 later the same day.
        values.put("next_reminder_time", "2030-01-08T10:00:00");
        values.put("end_time", endTime);
        dao.saveReminder(values, id);
        return dao;
    }
}
