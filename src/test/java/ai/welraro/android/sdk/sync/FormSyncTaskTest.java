/*
 * Checks that FormSyncTask.syncForms, given a first form whose fields are null, throws
 * NullPointerException and leaves no database transaction open. The StandIn server's data is read
 * from a resource, changed, and written to a temporary file. That file's path goes into the
 * stubserver.data property before StandIn.start, so the server serves the changed forms.
 */
package ai.welraro.android.sdk.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.data.local.WelraroDatabaseHelper;
import ai.welraro.reminders.utils.WelraroUtils;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The forms sync against a stand-in whose first form comes with null fields. */
@RunWith(RobolectricTestRunner.class)
public class FormSyncTaskTest {

    @Test
    public void aFormThatFailsToSaveLeavesNoTransactionOpen() throws Exception {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/ai/welraro/stubserver/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the first form's fields become JSON null; the other forms stay as the resource has
        // them.
        data.getAsJsonArray("forms").get(0).getAsJsonObject().add("fields", JsonNull.INSTANCE);
        Path file = Files.createTempFile("stand-in", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before StandIn.start, so the server starts from the changed file
        // rather than the resource.
        System.setProperty("stubserver.data", file.toString());
        StandIn.start();
        WelraroLib.init(WelraroUtils.getInitData(RuntimeEnvironment.getApplication()));

        try {
            new FormSyncTask().syncForms();
            // Reached only if syncForms returns normally instead of throwing.
            fail("the form without fields was saved");
        } catch (NullPointerException expected) {
            // An open transaction would hold the database from every other thread.
            assertFalse(WelraroDatabaseHelper.getInstance().getWritableDatabase().inTransaction());
        }
    }
}
