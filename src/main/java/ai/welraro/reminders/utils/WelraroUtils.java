/*
 * Builds the SDK's start-up configuration for the application. It uses one status-bar drawable for
 * both the large and small notification icons, a raw notification sound and RemindersChatActivity
 * as the main client activity. Debug is turned off and the API options list is empty.
 */
package ai.welraro.reminders.utils;

import ai.welraro.android.sdk.InitData;
import ai.welraro.reminders.R;
import ai.welraro.reminders.messaging.RemindersChatActivity;

import android.app.Application;

import java.util.ArrayList;

public class WelraroUtils {
    public static InitData getInitData(Application application) {

        return new InitData.Builder(application)
                .notificationIconLarge(R.drawable.ic_rembo_statusbar)
                .notificationIconSmall(R.drawable.ic_rembo_statusbar)
                .notificationSound(R.raw.notifications)
                .clientMainActivityClass(RemindersChatActivity.class)
                .debugEnabled(false)
                .apiOptionsList(new ArrayList<>())
                .build();
    }

}
