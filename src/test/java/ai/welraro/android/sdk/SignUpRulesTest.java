/*
 * Checks that bad sign-up or update input is refused at the right point. An empty name already
 * fails in the builder, and a malformed e-mail fails only once the otp sign-up request runs. An
 * update with no signed-in user fails through its callback. The two asynchronous tests first start
 * StandIn and init WelraroLib, then drive the main looper with StandIn.idleUntil until a callback
 * answers.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import ai.welraro.android.sdk.data.model.User;
import ai.welraro.reminders.utils.WelraroUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The sign-up rules: a name is always required; the otp type needs a well-formed e-mail; an
 * update needs a signed-up user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpRulesTest {

    @Test
    public void anEmptyNameIsRefused() {
        // The builder itself throws, so this test needs no server and no init.
        assertThrows(IllegalStateException.class,
                () -> new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("").build());
    }

    @Test
    public void otpSignUpWithAMalformedEmailFailsWithCode4() throws Exception {
        StandIn.start();
        WelraroLib.init(WelraroUtils.getInitData(RuntimeEnvironment.getApplication()));
        AtomicReference<WelraroException> error = new AtomicReference<>();
        WelraroLib.signUp(new SignUpData.Builder(SignUpData.AUTH_TYPE_OTP).userFullName("Ann Lee")
                        .userPhone("9876543210").userCity("Mumbai").userEmail("ann.example.com").build(),
                new Callback<User>() {
                    @Override
                    public void success(User user) {
                        // A success is turned into an exception so that the wait still ends; the
                        // error-code assertion then fails with a readable mismatch.
                        error.set(new WelraroException("signed up"));
                    }

                    @Override
                    public void failure(WelraroException e) {
                        error.set(e);
                    }
                });
        // Either callback sets the reference, so the wait ends on success or failure alike.
        StandIn.idleUntil("sign-up answer", () -> error.get() != null);

        assertEquals(WelraroException.ERROR_ILLEGAL_ARGUMENT, error.get().getError());
        assertFalse(WelraroLib.isUserLoggedIn());
    }

    @Test
    public void updateBeforeSignUpFailsOnce() throws Exception {
        StandIn.start();
        WelraroLib.init(WelraroUtils.getInitData(RuntimeEnvironment.getApplication()));
        List<WelraroException> failures = new ArrayList<>();
        // Built from scratch rather than from WelraroLib.getUser(), since no user is signed in.
        WelraroLib.updateUser(new User.Builder().name("Ann Lee").city("Mumbai").build(), new Callback<User>() {
            @Override
            public void success(User user) {
                throw new AssertionError("updated without a user");
            }

            @Override
            public void failure(WelraroException e) {
                failures.add(e);
            }
        });
        // Waits a full second instead of stopping at the first answer, so a second failure within
        // that time would also be caught by the size check.
        long aSecondLater = System.currentTimeMillis() + 1000;
        StandIn.idleUntil("a second", () -> System.currentTimeMillis() > aSecondLater);

        // Exactly one failure: the callback must not be invoked twice for one update.
        assertEquals(1, failures.size());
        assertFalse(WelraroLib.isUserLoggedIn());
    }
}
