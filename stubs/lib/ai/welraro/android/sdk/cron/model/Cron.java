// Replacement for the in-tree Calendar port of cron-utils (ai.welraro.android.sdk.cron): a parsed
// cron expression, handing on to com.cronutils.model.Cron.
package ai.welraro.android.sdk.cron.model;

public final class Cron {
    private final com.cronutils.model.Cron cron;

    public Cron(com.cronutils.model.Cron cron) {
        this.cron = cron;
    }

    /** The cron-utils expression this one stands for. */
    public com.cronutils.model.Cron unwrap() {
        return cron;
    }
}
