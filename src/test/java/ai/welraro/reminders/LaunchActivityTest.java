package ai.welraro.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.messaging.RemindersChatActivity;
import ai.welraro.reminders.signup.SignUpActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's start, walked through in one process as a user meets it: first launch, launch after
 * sign-up, launch after Settings' reset.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void startOpensSignUpThenRemindersChatAndInitialisesAgainAfterReset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // No user yet: the SDK is set up and sign-up opens.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        assertTrue(WelraroLib.isInitialized());
        assertEquals(RemindersChatActivity.class, WelraroLib.getMessagingActivityClass());
        assertOpened(launch, SignUpActivity.class);

        // Signed up: the business as the business sync saves it, the user as sign-up stores it.
        String viaName = context.getString(R.string.rembo_vianame);
        BusinessStore.saveBusiness(new Gson().fromJson(
                "{\"id\":7,\"name\":\"Rembo\",\"via_name\":\"" + viaName + "\",\"active\":true}",
                Business.class));
        PrefUtils.setUserId(context, "user-1");
        WelraroCache.INSTANCE.setUser(new User.Builder().name("Ann").build());

        launch = Robolectric.buildActivity(LaunchActivity.class).create().get();
        Intent chat = assertOpened(launch, RemindersChatActivity.class);
        assertEquals(7, chat.getIntExtra("intent_extra_key_business_id", -1));

        // Settings' reset: WelraroLib.logout clears the stored session and leaves the SDK
        // uninitialised; SettingsFragment then starts LaunchActivity with reset_data.
        PrefUtils.clear(context);
        WelraroCache.INSTANCE.clearAll();
        Field initialized = WelraroLib.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);

        launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(context, LaunchActivity.class).putExtra("reset_data", true)).create().get();
        assertTrue(WelraroLib.isInitialized());
        assertOpened(launch, SignUpActivity.class);
        // The second init hands each activity event to the SDK once, not twice.
        List<?> callbacks = ReflectionHelpers.getField(context, "mActivityLifecycleCallbacks");
        assertEquals(1, callbacks.stream()
                .filter(callback -> callback.getClass().getSimpleName().equals("AppManager2")).count());
    }

    private static Intent assertOpened(Activity launch, Class<?> expected) {
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        return next;
    }
}
