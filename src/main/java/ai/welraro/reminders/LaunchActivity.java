package ai.welraro.reminders;

import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.DataHelper;
import ai.welraro.reminders.messaging.RemindersChatActivity;
import ai.welraro.reminders.signup.SignUpActivity;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher. It shows nothing: it sets up the SDK, then opens the Reminders chat for a signed-up
 * user or the sign-up screen, and finishes.
 */
public class LaunchActivity extends Activity {

    /** Set by SettingsFragment after WelraroLib.logout, which leaves the SDK uninitialised. */
    public static final String INTENT_EXTRA_RESET_DATA = "reset_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs again after a logout, or when the SDK is not yet initialised.
        if (getIntent().getBooleanExtra(INTENT_EXTRA_RESET_DATA, false) || !WelraroLib.isInitialized()) {
            WelraroLib.init(WelraroUtils.getInitData(getApplication()));
        }
        // Set on every launch, after init.
        WelraroLib.setClientMessagingActivityClass(RemindersChatActivity.class);

        if (WelraroLib.isUserLoggedIn()) {
            // The business is looked up by the name in rembo_vianame, and its id opens the chat.
            Business business = DataHelper.getBusiness(getString(R.string.rembo_vianame));
            RemindersChatActivity.launch(this, business.getId());
        } else {
            SignUpActivity.launch(this);
        }
        // Finished at once so back does not return to this empty screen.
        finish();
    }
}
