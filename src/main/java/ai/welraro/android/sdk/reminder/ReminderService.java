/*
 * Schedules the next alarm for a reminder once its call screen has been left. onHandleIntent runs
 * on the IntentService worker thread, loads the reminder by the long _id extra and hands it to
 * ReminderAlarmScheduler.scheduleNextOccurrence.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.ReminderDao;

import android.app.IntentService;
import android.content.Intent;

/**
 * Internal service to reschedule alarms after the current reminder was triggered successfully.
 */
public class ReminderService extends IntentService {

    public ReminderService() {
        super("ReminderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long reminderId = intent.getLongExtra("_id", -1);
        ReminderDao reminderDao = ReminderDao.getInstance();
        Reminder reminder = reminderDao.getReminder(reminderId);
        // If no reminder is stored under the id, nothing is scheduled.
        if (reminder != null) {
            ReminderAlarmScheduler.scheduleNextOccurrence(this, reminder, reminderDao);
        }
    }
}
