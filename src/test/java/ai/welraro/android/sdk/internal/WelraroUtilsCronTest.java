/*
 * Checks WelraroUtils.getNextExecutionTime on cron-style patterns read in the Asia/Kolkata zone.
 * In a weekly pattern, weekdays are numbered from Sunday as 1. The result must be strictly after
 * the base, and the base calendar must be left unchanged.
 */
package ai.welraro.android.sdk.internal;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class WelraroUtilsCronTest {
    private static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");

    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(IST);
        // clear() before set() zeroes the milliseconds, so calendars built for the same time
        // compare equal through getTimeInMillis.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar;
    }

    @Test
    public void weeklyPatternUsesSundayOneWeekdays() {
        // Sunday 7 Jan 2024, 10:00; weekday 2 is Monday
        Calendar base = at(2024, Calendar.JANUARY, 7, 10, 0);
        // From a Sunday at 10:00, weekday 2 is the next day, Monday, so the next run is at 9:30.
        Calendar next = WelraroUtils.getNextExecutionTime("0 30 9 ? * 2", base);

        assertEquals(at(2024, Calendar.JANUARY, 8, 9, 30).getTimeInMillis(), next.getTimeInMillis());
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        // The base calendar is reused by ReminderAlarmScheduler, so it must stay as it was
        assertEquals(at(2024, Calendar.JANUARY, 7, 10, 0).getTimeInMillis(), base.getTimeInMillis());
    }

    @Test
    public void nextExecutionIsStrictlyAfterTheBase() {
        Calendar base = at(2024, Calendar.JANUARY, 8, 18, 0);
        // The base is exactly 18:00, which the daily 18:00 pattern matches; the result is 18:00
        // the next day, so an equal time does not count.
        Calendar next = WelraroUtils.getNextExecutionTime("0 0 18 * * ?", base);

        assertEquals(at(2024, Calendar.JANUARY, 9, 18, 0).getTimeInMillis(), next.getTimeInMillis());
        // The result keeps the base's time zone.
        assertEquals(IST, next.getTimeZone());
    }
}
