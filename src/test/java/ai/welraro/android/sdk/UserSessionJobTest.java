/*
 * Takes one signed-up user through a profile update, push-token registration and logout. Each step
 * is checked both in the SDK's local state and in the profile the server stores. StandIn.signUp
 * first runs init, the initial data sync and sign-up. The username it leaves in prefs is kept in a
 * field so that profile() can fetch the server copy at any step. Logout ends the session, so it
 * has to come last.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A signed-up user's session, each step a signed user2 update the stand-in applies: update the
 * profile, register the push token, then log out.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionJobTest {
    private Application app;
    /**
     * Captured right after sign-up, so profile() can still query the server after logout.
     */
    private String userName;

    @Test
    public void updateRegisterTokenAndLogOut() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIn.signUp(WelraroUtils.getInitData(app),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").build());
        userName = PrefUtils.getUsername(app);

        // A new city is sent (the name stays the signed-up one) and resets the offers count
        PrefUtils.setTotalOffersCount(app, 4);
        // Holds either the updated User or a WelraroException, so the wait ends on both outcomes;
        // if it holds an exception, the cast below throws ClassCastException.
        AtomicReference<Object> updated = new AtomicReference<>();
        WelraroLib.updateUser(new User.Builder(WelraroLib.getUser()).name("Someone").city("Delhi").build(),
                callback(updated));
        StandIn.idleUntil("update", () -> updated.get() != null);
        assertEquals("Delhi", ((User) updated.get()).getCity());
        assertEquals("Delhi", profile().get("city").getAsString());
        assertEquals("Ann Lee", profile().get("name").getAsString());
        assertEquals(-1, PrefUtils.getTotalOffersCount(app));

        // Register the push token
        WelraroLib.setDeviceToken(app, "push-token-1");
        // setDeviceToken takes no callback, so the test polls the server profile until the field
        // appears; each poll is one HTTP call made between looper steps.
        StandIn.idleUntil("device token", () -> profile().has("device_token"));
        assertEquals("push-token-1", profile().get("device_token").getAsString());

        // Log out
        AtomicReference<Object> loggedOut = new AtomicReference<>();
        WelraroLib.logout(callback(loggedOut));
        StandIn.idleUntil("logout", () -> loggedOut.get() != null);
        // assertEquals with true, not assertTrue, because the reference is typed Object and may
        // hold an exception.
        assertEquals(true, loggedOut.get());
        assertFalse(profile().get("active").getAsBoolean());
        // Logout also undoes init, so anything that follows must init WelraroLib again.
        assertFalse(WelraroLib.isInitialized());
        assertTrue(PrefUtils.getUserId(app).isEmpty());
    }

    /**
     * Wraps IOException in AssertionError so this can be called inside idleUntil's
     * BooleanSupplier, which cannot throw checked exceptions.
     */
    private JsonObject profile() {
        try {
            return StandIn.call("GET", "/stub/user?user_name=" + userName, null)
                    .getAsJsonObject().getAsJsonObject("profile");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * One generic helper serves both the User and the Boolean callbacks: success stores the value
     * and failure stores the exception, so a non-null reference means some answer arrived.
     */
    private static <T> Callback<T> callback(AtomicReference<Object> result) {
        return new Callback<T>() {
            @Override
            public void success(T value) {
                result.set(value);
            }

            @Override
            public void failure(WelraroException e) {
                result.set(e);
            }
        };
    }
}
