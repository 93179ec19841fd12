/*
 * Schedules reminders through AlarmManager.setAlarmClock, which the system shows as a user-visible
 * alarm clock. Cancelling and the PendingIntent come from BaseAlarmScheduler.
 */
package ai.welraro.android.sdk.reminder;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Schedules a Alarm set to be shown on Alarm Clock.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AlarmClockScheduler extends ExactAlarmScheduler {

    public AlarmClockScheduler() {}

    @Override
    public void schedule(Context context, long clockTime, int alarmId) {
        AlarmManager.AlarmClockInfo clockInfo;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createAlarmIntent(context, alarmId);
        // The same intent is also the show intent, so tapping the alarm in the system UI opens the
        // reminder screen too.
        clockInfo = new AlarmManager.AlarmClockInfo(clockTime, alarmIntent);
        alarmManager.setAlarmClock(clockInfo, alarmIntent);
    }
}
