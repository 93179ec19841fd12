/*
 * Schedules a wake-up alarm that later broadcasts to this receiver with a business id. On
 * delivery, the receiver sets that business's flag in FlagCache and tells ChatService that typing
 * has started.
 */
package ai.welraro.android.sdk.messaging;

import ai.welraro.android.sdk.FlagCache;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

@Keep
public class AutomatedMessageTypingReceiver extends BroadcastReceiver {

    private static final String INTENT_ACTION = "ai.welraro.android.sdk.messaging.AutomatedMessageTypingReceiver";

    public static void receiveMessagesIn(Context context, int position, long time, int businessId) {
        Intent intent = new Intent(context, AutomatedMessageTypingReceiver.class);
        intent.putExtra("intent_extra_key_business_id", businessId);
        intent.setAction(INTENT_ACTION);

        // The request code position + 15000 * businessId keys the PendingIntent. Position 3 for
        // business 2 gives 30003, and with FLAG_UPDATE_CURRENT, rescheduling the same pair
        // replaces the earlier alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                position + (15000 * businessId),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // time is a delay in milliseconds from now on the wall clock, and the alarm wakes the
        // device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && intent.getAction().equals(INTENT_ACTION)) {
            // -1 marks a missing extra, so such broadcasts change nothing.
            int businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
            if (businessId != -1) {
                FlagCache.setFlag(businessId, true);

                ChatService.onTypingStatusChanged(true);
            }
        }
    }
}
