// Replacement for the in-tree Calendar port of cron-utils (ai.welraro.android.sdk.cron): finds when a
// cron expression next fires, handing on to com.cronutils.model.time.ExecutionTime and converting
// between Calendar and ZonedDateTime in the Calendar's time zone.
package ai.welraro.android.sdk.cron.model.time;

import ai.welraro.android.sdk.cron.model.Cron;

import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Optional;
import java.util.TimeZone;

public final class ExecutionTime {
    private final com.cronutils.model.time.ExecutionTime executionTime;

    private ExecutionTime(com.cronutils.model.time.ExecutionTime executionTime) {
        this.executionTime = executionTime;
    }

    public static ExecutionTime forCron(Cron cron) {
        return new ExecutionTime(com.cronutils.model.time.ExecutionTime.forCron(cron.unwrap()));
    }

    /**
     * The first time strictly after the given one at which the expression fires, as a new Calendar in
     * the given Calendar's time zone (the argument is not changed), or null if it never fires again.
     */
    public Calendar nextExecution(Calendar date) {
        TimeZone timeZone = date.getTimeZone();
        ZonedDateTime from = ZonedDateTime.ofInstant(date.toInstant(), timeZone.toZoneId());
        Optional<ZonedDateTime> next = executionTime.nextExecution(from);
        if (!next.isPresent()) {
            return null;
        }
        Calendar result = Calendar.getInstance(timeZone);
        result.setTimeInMillis(next.get().toInstant().toEpochMilli());
        return result;
    }
}
