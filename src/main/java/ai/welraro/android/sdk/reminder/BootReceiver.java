/*
 * After the device boots, reinstalls the alarms for stored call reminders, since AlarmManager
 * alarms do not survive a reboot. It first starts the SDK when needed and reads every call
 * reminder from ReminderDao. It then splits them by parsed next trigger time: future times are
 * scheduled again, and past ones go to ReminderAlarmScheduler.scheduleNextOccurrence.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.InitData;
import ai.welraro.android.sdk.LogUtils;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.ReminderDao;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // The receiver may run in a fresh process, so the SDK is set up from the application
            // context before ReminderDao is used.
            if (!WelraroLib.isInitialized()) {
                Common.getInstance().setApplicationContext((Application) context.getApplicationContext());
                final InitData initData = new InitData.Builder((Application) context.getApplicationContext()).build();
                WelraroLib.init(initData);
            }
            AlarmSchedulerApi alarmScheduler = ReminderAlarmScheduler.getAlarmScheduler();
            ReminderDao reminderDao = ReminderDao.getInstance();
            List<Reminder> callReminders = reminderDao.getCallReminders();
            long currentTime = System.currentTimeMillis();
            for (Reminder reminder : callReminders) {
                String reminderTime = reminder.getNextReminderTime();
                Date nextTriggerDate = ReminderAlarmScheduler.parseTime(reminderTime);
                // A time that parseTime cannot read gives null, and that reminder is skipped.
                if (nextTriggerDate != null) {
                    long triggerTime = nextTriggerDate.getTime();
                    // Example: a trigger one minute after now is scheduled; one equal to or before
                    // now counts as past.
                    if (triggerTime > currentTime) {
                        // The reminder id, narrowed to int, becomes the alarm id and the _id extra
                        // that the call screen reads.
                        alarmScheduler.schedule(context, triggerTime, (int) reminder.getId());
                        LogUtils.logD("OfflineReminders", "Set Reminder for id " + reminder.getId() + " on reboot at : " + reminderTime);
                    } else {
                        LogUtils.logD("OfflineReminders", "NOT setting PAST reminder for id " + reminder.getId() + " on reboot at: " + reminderTime);
                        ReminderAlarmScheduler.scheduleNextOccurrence(context, reminder, reminderDao);
                    }
                }
            }
        }
    }
}
