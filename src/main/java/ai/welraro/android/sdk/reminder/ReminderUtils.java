/*
 * Public helpers over stored reminders. One lists active reminders from ReminderDao; the other
 * reports when a recurring reminder fires next, counted from the present moment through
 * ReminderAlarmScheduler.computeNextCalendar.
 */
package ai.welraro.android.sdk.reminder;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.data.api.model.Reminder;
import ai.welraro.android.sdk.data.local.ReminderDao;

import android.support.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@Keep
public class ReminderUtils {

    /**
     * Checks if reminder is recurring or not.
     *
     * @return next occurrence date string if reminder is recurring, null otherwise
     */
    public static String getNextOccurrenceOfReminder(Reminder reminder) {
        String previousTime;
        if (!reminder.isRecurring()) {
            previousTime = null;
        } else {
            Calendar calendar = new GregorianCalendar();
            SimpleDateFormat formatter = WelraroCache.INSTANCE.getyyyyMMddTHHmmssSdf();
            // The formatted current time stands in as the previous occurrence, so the result is
            // the next firing after now, formatted with the same formatter.
            previousTime = formatter.format(calendar.getTime());
            calendar = ReminderAlarmScheduler
                    .computeNextCalendar(previousTime, reminder.getEndTime(), reminder.getCronPattern(), reminder.isDailyRecurring(), false);
            // A null calendar from computeNextCalendar means there is no next time, and null is
            // returned.
            if (calendar != null) {
                previousTime = formatter.format(calendar.getTime());
            } else {
                previousTime = null;
            }
        }
        return previousTime;
    }

    public static List<Reminder> getAllActiveReminders() {
        // Passes true to getReminders to request only the active ones.
        return ReminderDao.getInstance().getReminders(true);
    }
}
