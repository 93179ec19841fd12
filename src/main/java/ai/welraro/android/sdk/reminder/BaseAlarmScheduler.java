/*
 * Wakes the device at a wall-clock time with AlarmManager.set, and cancel rebuilds the same
 * PendingIntent to remove the alarm. Subclasses override only schedule and reuse
 * createAlarmIntent, so each scheduler targets ReminderCallActivity the same way.
 */
package ai.welraro.android.sdk.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules an alarm at a specific time in milliseconds.
 * <p>
 * Precision is not guaranteed.
 */
public class BaseAlarmScheduler implements AlarmSchedulerApi {

    public BaseAlarmScheduler() {}

    @Override
    public void schedule(Context context, long clockTime, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, clockTime, createAlarmIntent(context, alarmId));
    }

    @Override
    public void cancel(Context context, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createAlarmIntent(context, alarmId));
    }

    protected PendingIntent createAlarmIntent(Context context, int alarmId) {
        Intent intent = new Intent(context, ReminderCallActivity.class);
        intent.putExtra("_id", alarmId);
        // The alarm id is both the request code and the _id extra, so each reminder gets its own
        // PendingIntent, and cancel with the same id matches it.
        return PendingIntent.getActivity(context, alarmId, intent, 0x08000000);
    }
}
