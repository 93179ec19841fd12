/*
 * Describes a weekday numbering scheme by the value it gives Monday and by its range, 0–6 when
 * forward and 1–7 otherwise. It converts a day value from one scheme to another. addDays shifts
 * the value by the difference of the two Monday values and wraps it within the range. When the two
 * ranges differ, it recasts the target into this scheme's range and then corrects the result by
 * one.
 */
package ai.welraro.android.sdk.util.weekday;

import ai.welraro.android.sdk.util.Transformer;
import ai.welraro.android.sdk.preconditions.Preconditions;

import java.io.Serializable;

public class DayOfWeek implements Serializable {
    private boolean forward;

    private int day;

    public DayOfWeek(int day, boolean forward) {
        Preconditions.checkArgument(day >= 0, "Monday Day of Week value must be greater or equal to zero");
        this.day = day;
        this.forward = forward;
    }

    private int getDay() {
        return day;
    }

    private boolean isForward() {
        return forward;
    }

    int addDays(int days, final DayOfWeek day) {
        if (this.isForward() && day.isForward()) {
            return dayShifter(0, 6, this, day).apply(days);
        } else if (!this.isForward() && !day.isForward()) {
            return dayShifter(1, 7, this, day).apply(days);
        } else {
            // Mixed definitions: convert the target to this one's form and correct by one
            if (day.isForward()) {
                // From (2,false) to (0,true), the target becomes (1,false), Sunday 1 maps to 7,
                // and subtracting 1 gives 6.
                return addDays(days, new DayOfWeek(day.getDay() + 1, false)) - 1;
            } else {
                return addDays(days, new DayOfWeek(day.getDay() - 1, true)) + 1;
            }
        }
    }

    // Moves a value by the offset between both definitions, wrapping it into [min, max]
    private Transformer<Integer, Integer> dayShifter(final int min, final int max, final DayOfWeek current, final DayOfWeek other) {
        return new Transformer<Integer, Integer>() {
            @Override
            public Integer apply(Integer t) {
                int difference = other.getDay() - current.getDay();

                if (difference != 0) {
                    if (difference < 0) {
                        t = t + difference;
                        // Wraps at most once: from (2,false) to (1,false) the difference is -1,
                        // t=1 becomes 0, which is below min 1, so t = 8 - 1 = 7.
                        int diff = min - t;
                        if (t < min) {
                            t = (max + 1) - diff;
                        }
                    }
                    if (difference > 0) {
                        t = t + difference;
                        if (t > max) {
                            t = t - (max - min + 1);
                        }
                    }
                }

                return t;
            }
        };
    }
}
