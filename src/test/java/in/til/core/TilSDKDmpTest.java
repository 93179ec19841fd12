/*
 * Builds a TilSDK with the DMP integration enabled under the "tildmp" settings key, sends one
 * single event and one multiple-events call, and checks that both reach the DmpManager singleton's
 * event list in call order. The SDK delivers these events through its executor and then the main
 * looper. The helper below therefore pumps the Robolectric main looper until the events show up.
 */
package in.til.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.til.colombia.dmp.android.DmpManager;

import in.til.android.data.dmp.DMPIntegration;
import in.til.core.integrations.TILInterface;
import in.til.core.integrations.TILSDKExceptionDto;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TilSDKDmpTest {

    /**
     * Passed as the callback to every SDK call, so any reported failure throws at once with the
     * SDK's message instead of the test passing silently.
     */
    private static final TILInterface FAIL = new TILInterface() {
        @Override
        public void onSdkFailure(TILSDKExceptionDto tilsdkExceptionDto) {
            throw new AssertionError("SDK failure: " + tilsdkExceptionDto.message);
        }
    };

    @Test
    public void dmpEventsReachTheDmpIntegration() throws InterruptedException {
        HashMap<String, HashMap<String, String>> settings = new HashMap<>();
        HashMap<String, String> dmp = new HashMap<>();
        dmp.put("enabled", "true");
        settings.put("tildmp", dmp);

        TilSDK sdk = new TilSDK.Builder(RuntimeEnvironment.getApplication())
                .use(DMPIntegration.FACTORY)
                .build(settings);
        sdk.dmpEnable(RuntimeEnvironment.getApplication(), FAIL);
        sdk.dmpEvent("screen", "inbox", FAIL);
        sdk.dmpAddMultipleEvents("business", "12,15", FAIL);

        // Exactly two entries are expected, so the dmpEnable call must add no event of its own;
        // the first entry must be the dmpEvent pair and the second the dmpAddMultipleEvents pair.
        List<String[]> events = awaitEvents(2);
        assertArrayEquals(new String[]{"screen", "inbox"}, events.get(0));
        assertArrayEquals(new String[]{"business", "12,15"}, events.get(1));
    }

    /** dmpEvent hops through the SDK's executor to the main looper, so run the looper until both arrive. */
    private static List<String[]> awaitEvents(int count) throws InterruptedException {
        // Polls for up to 5 seconds: each round sleeps 10 ms, then runs whatever is queued on the
        // main looper, for at most about 500 rounds.
        long deadline = System.currentTimeMillis() + 5000;
        List<String[]> events = DmpManager.getInstance().getEvents();
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            events = DmpManager.getInstance().getEvents();
        }
        // Checks an exact size, so both a timeout and any extra event fail here.
        assertEquals(count, events.size());
        return events;
    }
}
