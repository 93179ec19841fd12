package ai.welraro.android.sdk.reminder;

import android.content.Context;
import android.support.annotation.Keep;

/**
 * Internal interface meant to schedule/cancel reminder calls, implemented by different alarm schedulers.
 */

@Keep
public interface AlarmSchedulerApi {

    /**
     * Schedule a reminder with the intent to start the {@link ReminderCallActivity} at the specific time.
     *
     * @param context        Context within the application process.
     * @param triggerAtMilli the time (in milliseconds from epoch) when the alarm will execute next.
     * @param alarmId        alarmId identifier for the intent
     */
    void schedule(Context context, long triggerAtMilli, int alarmId);

    /**
     * Cancel scheduled reminder for #alarmId.
     *
     * @param context Context within the application process.
     * @param alarmId will cancel reminder with this alarm id
     */
    void cancel(Context context, int alarmId);
}
