/*
 * Checks that a user set on WelraroCache is also written to preferences, so that after the memory
 * cache is cleared, getUser reloads it from there. It also checks that getUser returns an object
 * whose changes reach neither the cache nor the stored copy. Preferences and cache are both
 * cleared first, so the test starts with no user.
 */
package ai.welraro.android.sdk.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.common.Common;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void cachedUserSurvivesTheMemoryCacheAndIsHandedOutAsACopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.initSdk(app, "http://127.0.0.1:1/");
        Common.getInstance().setApplicationContext(app);
        // Both stores must be empty, or getUser could return a user left over from another test.
        PrefUtils.clear(app);
        WelraroCache.INSTANCE.clearAll();
        assertNull(WelraroCache.INSTANCE.getUser());

        User user = new User.Builder().name("Ann Marie Lee").phone("9876543210").email("ann@example.org").city("Pune").build();
        user.setCityAirportCode("PNQ");
        WelraroCache.INSTANCE.setUser(user);

        // Only the memory copy goes; the user comes back from preferences.
        WelraroCache.INSTANCE.clearAll();
        User cached = WelraroCache.INSTANCE.getUser();
        assertEquals("Ann Marie Lee", cached.getName());
        // The first name is the name up to the first space; a three-word name checks that only the
        // first word is kept.
        assertEquals("Ann", cached.getFirstName());
        assertEquals("9876543210", cached.getPhone());
        assertEquals("ann@example.org", cached.getEmail());
        assertEquals("Pune", cached.getCity());
        assertEquals("PNQ", cached.getCityAirportCode());

        // Changing the copy leaves the cache alone.
        cached.setCityAirportCode("BOM");
        assertEquals("PNQ", WelraroCache.INSTANCE.getUser().getCityAirportCode());
        assertEquals("PNQ", PrefUtils.getUser(app).getCityAirportCode());
    }
}
