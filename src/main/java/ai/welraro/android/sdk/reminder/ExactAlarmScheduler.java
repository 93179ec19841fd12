/*
 * Schedules reminders with AlarmManager.setExact and RTC_WAKEUP, so the alarm fires at the given
 * wall-clock time and wakes the device. Cancel and the intent come from BaseAlarmScheduler.
 */
package ai.welraro.android.sdk.reminder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;

/**
 * Schedules an exact alarm at a specific time in milliseconds.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ExactAlarmScheduler extends BaseAlarmScheduler {

    public ExactAlarmScheduler() {}

    @Override
    public void schedule(Context context, long clockTime, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, clockTime, createAlarmIntent(context, alarmId));
    }
}
