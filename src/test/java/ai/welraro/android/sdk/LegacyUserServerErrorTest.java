/*
 * Checks that a user stored under the older preference keys becomes the signed-in user: signUp
 * answers with that stored user rather than the new name. StandIn does not know user 70001, so
 * updateUser and logout both come back as failures. After each failure the test checks that the
 * cached city and the stored user id are unchanged and that the user still counts as logged in.
 * Each asynchronous answer goes into an AtomicReference that idleUntil polls.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The restore of a user an older app version stored, then server error answers: the stand-in
 * does not know that user, so an update and logout fail with the server's error and the
 * session stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyUserServerErrorTest {

    @Test
    public void legacyUserIsRestoredAndARefusedLogoutKeepsTheSession() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the stored user is in place before WelraroLib.init
        // runs on the next line.
        app.getSharedPreferences("WELRARO_PREFERENCES", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", "70001").putString("USERNAME", "ann_70001").putString("NAME", "Ann Lee")
                .putString("USER_PHONE", "9876543210").putString("EMAIL", "ann@example.com")
                .putString("USER_CITY", "Mumbai").commit();
        WelraroLib.init(WelraroUtils.getInitData(app));

        AtomicReference<User> user = new AtomicReference<>();
        // The assertions right after this call read user.get() without waiting, so success must be
        // called before signUp returns. The stored name Ann Lee wins over the New Name passed
        // here.
        WelraroLib.signUp(new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("New Name").build(),
                new Callback<User>() {
                    @Override
                    public void success(User restored) {
                        user.set(restored);
                    }

                    @Override
                    public void failure(WelraroException e) {
                        // Restoring a stored user must not fail; throwing here makes the SDK's
                        // exception the cause of the test failure.
                        throw new AssertionError(e);
                    }
                });
        assertEquals("Ann Lee", user.get().getName());
        assertEquals("Mumbai", user.get().getCity());

        // an update the server refuses fails and leaves the cached user as it was
        AtomicReference<Object> update = new AtomicReference<>();
        // The builder starts from the cached user and changes only the city, so a refused update
        // shows up as the city staying Mumbai.
        WelraroLib.updateUser(new User.Builder(WelraroLib.getUser()).city("Delhi").build(), new Callback<User>() {
            @Override
            public void success(User updated) {
                update.set(updated);
            }

            @Override
            public void failure(WelraroException e) {
                update.set(e);
            }
        });
        StandIn.idleUntil("update answer", () -> update.get() != null);
        // String.valueOf supplies the assertion message, so an unexpected success prints the
        // returned user.
        assertTrue(String.valueOf(update.get()), update.get() instanceof WelraroException);
        assertEquals("Mumbai", WelraroLib.getUser().getCity());

        AtomicReference<WelraroException> error = new AtomicReference<>();
        WelraroLib.logout(new Callback<Boolean>() {
            @Override
            public void success(Boolean done) {
                // A successful logout is also turned into an exception so the wait below ends; its
                // message lacks unknown user, so the later assertion fails.
                error.set(new WelraroException("logged out"));
            }

            @Override
            public void failure(WelraroException e) {
                error.set(e);
            }
        });
        StandIn.idleUntil("logout answer", () -> error.get() != null);

        // The server's error text is carried in the exception message, which tells this refusal
        // apart from other failures.
        assertTrue(error.get().getMessage(), error.get().getMessage().contains("unknown user"));
        assertTrue(WelraroLib.isUserLoggedIn());
        assertEquals("70001", PrefUtils.getUserId(app));
    }
}
