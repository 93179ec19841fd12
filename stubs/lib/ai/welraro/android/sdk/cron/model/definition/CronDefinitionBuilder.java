// Replacement for the in-tree Calendar port of cron-utils (ai.welraro.android.sdk.cron): gives the
// cron format of reminder patterns, handing on to com.cronutils.
package ai.welraro.android.sdk.cron.model.definition;

import com.cronutils.model.CronType;

public final class CronDefinitionBuilder {
    private CronDefinitionBuilder() {
    }

    /**
     * Quartz format: seconds, minutes, hours, day of month, month, day of week, optional year.
     * Its weekdays run 1..7 from Sunday, so Monday is 2, as DayOfWeekMath.MONDAY has it.
     */
    public static CronDefinition buildDefinition() {
        return new CronDefinition(
                com.cronutils.model.definition.CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));
    }
}
