/*
 * Checks WelraroLib.performInitialDataSync against StandIn in two runs. The first runs during an
 * outage and must report false and leave the done flag unset. The second must report true, set the
 * flag and fill the business, form and FAQ tables. The sync times are set to now before the outage
 * and back to zero after it, so the first run can skip businesses and tasks and the second runs
 * every part. initialSync turns the asynchronous callback into a boolean by polling, and column
 * reads one column of a query into strings.
 */
package ai.welraro.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The initial data sync before sign-up fills the businesses, forms and tasks from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitialDataSyncJobTest {

    @Test
    public void initialSyncStoresBusinessesFormsAndTasks() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        WelraroLib.init(WelraroUtils.getInitData(app));

        // With the businesses and tasks synced a moment ago, failing forms still fail the sync.
        PrefUtils.setLastBusinessDataSyncTime(app, System.currentTimeMillis());
        // Both times are set before the outage is switched on, so the first run sees businesses
        // and tasks as freshly synced.
        PrefUtils.setLastTasksDataSyncTime(app, System.currentTimeMillis());
        StandIn.call("POST", "/stub/outage", "{\"down\":true}");
        try {
            assertFalse(initialSync());
        } finally {
            // Switching the outage off inside finally keeps StandIn from staying down when the
            // assertion above fails.
            StandIn.call("POST", "/stub/outage", "{\"down\":false}");
        }
        assertFalse(PrefUtils.isInitialDataSyncDone(app));
        // A zero last sync time makes both syncs due again, so the second run fetches businesses
        // and tasks as well as forms.
        PrefUtils.setLastBusinessDataSyncTime(app, 0);
        PrefUtils.setLastTasksDataSyncTime(app, 0);

        assertTrue(initialSync());
        assertTrue(PrefUtils.isInitialDataSyncDone(app));
        assertEquals("[Rembo, Recharge & Bills, Help Desk]", column("select name from BusinessesInfo order by _id").toString());
        // every sync is awaited, so the forms and tasks are stored too
        StandIn.idleUntil("forms and tasks", () -> column("select id from FORMS_TABLE").size() == 2
                && column("select _id from FAQ_TABLE").size() == 3);
    }

    private static boolean initialSync() {
        // A one-element array lets the anonymous callback hand back its answer; null means no
        // answer yet, which is what idleUntil polls for.
        final Boolean[] result = {null};
        WelraroLib.performInitialDataSync(new Callback<Boolean>() {
            @Override
            public void success(Boolean done) {
                result[0] = done;
            }

            @Override
            public void failure(WelraroException e) {
                // A failure is counted as an unsuccessful sync, so the first run's assertFalse
                // holds whether the SDK answers false or calls failure.
                result[0] = false;
            }
        });
        StandIn.idleUntil("initial sync", () -> result[0] != null);
        // If result[0] is still null here, unboxing it throws a NullPointerException.
        return result[0];
    }

    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws; getString(0) takes
        // the first selected column of each row, in query order.
        try (Cursor cursor = WelraroDatabaseHelper.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
