package ai.welraro.reminders.fcm;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.reminders.utils.StringUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives Firebase instance ID token refreshes and hands a new token on to the Welraro SDK.
 */
public class InstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Skips null or empty tokens so the stored device token is never overwritten with nothing.
        if (!StringUtils.isEmpty(refreshedToken)) {
            WelraroLib.setDeviceToken(getApplicationContext(), refreshedToken);
        }
    }
}
