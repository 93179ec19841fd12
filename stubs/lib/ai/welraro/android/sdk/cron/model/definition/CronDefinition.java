// Replacement for the in-tree Calendar port of cron-utils (ai.welraro.android.sdk.cron): a cron
// format, handing on to com.cronutils.model.definition.CronDefinition.
package ai.welraro.android.sdk.cron.model.definition;

public final class CronDefinition {
    final com.cronutils.model.definition.CronDefinition definition;

    CronDefinition(com.cronutils.model.definition.CronDefinition definition) {
        this.definition = definition;
    }

    /** The cron-utils definition this one stands for. */
    public com.cronutils.model.definition.CronDefinition unwrap() {
        return definition;
    }
}
