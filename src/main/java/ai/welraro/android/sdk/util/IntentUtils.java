package ai.welraro.android.sdk.util;

import ai.welraro.android.sdk.recharge.RechargeActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents that open SDK screens from outside the SDK's own activities.
 */
public class IntentUtils {

    /**
     * Opens the recharge screen; a context that is not an activity needs a new task to start it.
     */
    public static Intent getIntentForRecharge(Context context, String source) {
        Intent intent = new Intent(context, RechargeActivity.class);
        // No recharge type extra is set, so the screen opens on page 0.
        intent.putExtra("intent_extra_source", source);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
