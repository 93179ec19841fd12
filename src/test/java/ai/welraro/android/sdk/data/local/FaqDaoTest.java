/*
 * Checks FaqDao against a Robolectric-backed database. Tasks are built from JSON shaped like the
 * tasks endpoint response, upserted by id, and then read back in three ways: one at a time, as the
 * latest modification time, and as the task box list for one business. setUp initialises the
 * database helper and wipes every table before each test, so each test starts from the empty state
 * in which getLastModifiedDate returns its default.
 */
package ai.welraro.android.sdk.data.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ai.welraro.android.sdk.data.api.model.Task;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaqDaoTest {

    @Before
    public void setUp() {
        // init must run before getInstance can be used, and clearing the tables afterwards keeps
        // rows from another test from changing counts such as the task box size.
        WelraroDatabaseHelper.init(RuntimeEnvironment.getApplication());
        WelraroDatabaseHelper.getInstance().clearAllTables();
    }

    /**
     * A task as the tasks endpoint sends it.
     */
    private static Task task(int id, String question, boolean inTaskbox, String modifiedAt) {
        // Gson fills the model exactly as it would from a server response. relevance reuses the
        // id, business_id is fixed at 5, and message is the question plus " please", which the
        // assertions rely on.
        return new Gson().fromJson("{\"id\":" + id + ",\"business_id\":5,\"question\":\"" + question + "\","
                + "\"message\":\"" + question + " please\",\"active\":true,\"relevance\":" + id + ","
                + "\"is_taskbox_supported\":" + inTaskbox + ",\"modified_at\":\"" + modifiedAt + "\"}", Task.class);
    }

    @Test
    public void upsertInsertsThenReplacesByTaskId() {
        // With an empty table the last modified date falls back to a fixed default rather than
        // null.
        assertEquals("2010-01-01", FaqDao.getLastModifiedDate());

        Task first = task(11, "Book a cab", true, "2020-05-01T10:00:00");
        FaqDao.upsertFaq(first.getId(), first.getContentValues());
        Task other = task(12, "Order food", false, "2020-04-01T10:00:00");
        FaqDao.upsertFaq(other.getId(), other.getContentValues());
        // This has the same id as the first task, so the upsert must replace that row rather than
        // add a second one; the single-entry task box list below confirms it.
        Task changed = task(11, "Book a taxi", true, "2020-06-01T10:00:00");
        FaqDao.upsertFaq(changed.getId(), changed.getContentValues());

        assertEquals("Book a taxi", FaqDao.getFaq(11).getQuestion());
        assertEquals("Book a taxi please", FaqDao.getFaq(11).getMessage());
        assertEquals("Order food", FaqDao.getFaq(12).getQuestion());
        assertNull(FaqDao.getFaq(13));
        // The latest modified_at across all rows wins, which here is the value of the replaced
        // task 11, not the one it overwrote.
        assertEquals("2020-06-01T10:00:00", FaqDao.getLastModifiedDate());

        // Only the active task box tasks of the business, one row per task.
        List<Task> taskbox = FaqDao.getTaskboxFaqs(5);
        // Task 12 is left out because its is_taskbox_supported is false, and task 11 appears once
        // even though it was upserted twice.
        assertEquals(1, taskbox.size());
        assertEquals(11, taskbox.get(0).getId());
        // A business with no tasks gives an empty list, not null.
        assertEquals(0, FaqDao.getTaskboxFaqs(6).size());
    }

    @Test
    public void aTaskWithoutQuestionIsStillRead() {
        Task noQuestion = new Gson().fromJson("{\"id\":21,\"business_id\":5,\"message\":\"Track my order\","
                + "\"active\":true,\"relevance\":1,\"is_taskbox_supported\":true,"
                + "\"modified_at\":\"2020-05-01T10:00:00\"}", Task.class);
        // The JSON has no question key, so Gson leaves the field null, and the read path must cope
        // with a null question column.
        FaqDao.upsertFaq(noQuestion.getId(), noQuestion.getContentValues());

        List<Task> taskbox = FaqDao.getTaskboxFaqs(5);
        assertEquals(1, taskbox.size());
        assertEquals(21, taskbox.get(0).getId());
        assertNull(taskbox.get(0).getQuestion());
        assertEquals("Track my order", taskbox.get(0).getMessage());
    }
}
