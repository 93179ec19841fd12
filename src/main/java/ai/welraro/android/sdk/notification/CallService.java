/*
 * Notification action service that dials the intent's phone number through
 * AndroidUtils.callNumber, closes the notification shade, clears the business's notification when
 * an id is given, and stops itself.
 */
package ai.welraro.android.sdk.notification;

import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.WelraroUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        String phoneNumber = intent.getStringExtra(
                "intent_extra_key_phone_number"
        );
        AndroidUtils.callNumber(this, phoneNumber);
        // Closes the notification shade so the call screen is visible.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // -1 marks a missing business id, so no notification is cleared.
        int businessId = intent.getIntExtra("intent_extra_key_business_id", -1);
        if (businessId != -1) {
            WelraroUtils.clearNotificationForBusiness(this, businessId);
        }

        stopSelf();
        return super.onStartCommand(intent, flags, startID);
    }
}
