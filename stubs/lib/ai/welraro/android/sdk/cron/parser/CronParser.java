// Replacement for the in-tree Calendar port of cron-utils (ai.welraro.android.sdk.cron): parses a
// cron expression, handing on to com.cronutils.parser.CronParser.
package ai.welraro.android.sdk.cron.parser;

import ai.welraro.android.sdk.cron.model.Cron;
import ai.welraro.android.sdk.cron.model.definition.CronDefinition;

public final class CronParser {
    private final com.cronutils.parser.CronParser parser;

    public CronParser(CronDefinition definition) {
        parser = new com.cronutils.parser.CronParser(definition.unwrap());
    }

    /** @throws IllegalArgumentException if the expression does not fit the definition */
    public Cron parse(String expression) {
        return new Cron(parser.parse(expression));
    }
}
