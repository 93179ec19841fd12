/*
 * Converts a day value between two DayOfWeek schemes; MONDAY numbers Monday 2 within 1–7.
 */
package ai.welraro.android.sdk.util.weekday;

public class DayOfWeekMath {
    public static final DayOfWeek MONDAY = new DayOfWeek(2, false);

    public static int shift(DayOfWeek from, DayOfWeek to, int days) {
        return from.addDays(days, to);
    }
}
