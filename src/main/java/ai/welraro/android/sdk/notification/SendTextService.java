/*
 * Notification action service that hands the intent's phone number and message to
 * AndroidUtils.sendText, closes the notification shade, clears the business's notification if an
 * id is present, and stops itself.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SendTextService extends Service {

    private final String tag = "SendTextService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        String phoneNumber = intent.getStringExtra("intent_extra_key_phone_number");
        String message = intent.getStringExtra("intent_extra_key_message");

        AndroidUtils.sendText(this, phoneNumber, message);
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // A missing id reads as -1 and skips clearing.
        int businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
        if(businessId != -1) {
            WelraroUtils.clearNotificationForBusiness(this, businessId);
        }

        stopSelf();
        return super.onStartCommand(intent, flags, startID);
    }
}
