/*
 * Follows one picture from the gallery to the server. A small JPEG is written to the app's
 * external files directory. The attach pin's content request is answered with that file's Uri, and
 * the preview dialog's positive button is pressed once it is enabled. The test then finds the
 * upload among the sent messages, downloads the URL in its body and compares the bytes with the
 * file. Finally it waits until the stored chat carries the server's id and points at that URL.
 */
package ai.welraro.android.sdk.messaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.data.local.ChatStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

/** A picture from the gallery is previewed, then uploaded to the channel. */
@RunWith(RobolectricTestRunner.class)
public class SendImageJobTest {

    @Test
    public void aPickedPictureIsUploadedAndTheChatPointsAtTheServersCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getExternalFilesDir(null), "holiday.jpg");
        try (OutputStream out = Files.newOutputStream(picture.toPath())) {
            // An 8x8 bitmap compressed to JPEG at quality 90 gives the file real image bytes to
            // upload and compare.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("helpdesk");

        chat.findViewById(R.id.attach_pin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // The pin must ask for content with ACTION_GET_CONTENT; answering it with the file's Uri
        // stands in for the user's choice.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The positive button is enabled only once the picture is ready, so pressing it earlier
        // could do nothing.
        StandIn.idleUntil("the picture ready to send", () -> ShadowDialog.getLatestDialog() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The upload is recognised by the /stub/media/ path inside its body.
        StandIn.idleUntil("the upload at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "/stub/media/") != null);
        JsonObject upload = ChatJobs.sent(app, "helpdesk", "/stub/media/");
        // Keeps only the text between "{image}{" and the next "}". A body of "{image}{U}caption"
        // yields "U".
        String url = upload.get("body").getAsString().replaceAll("^\\{image\\}\\{([^}]*)\\}.*$", "$1");
        // The downloaded bytes must equal the file's bytes exactly, so any re-encoding on the way
        // fails this check.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), read(url));
        String stored = upload.get("id").getAsString();
        // The chat is stored under the server's id only after the upload's reply is handled, so
        // the test waits for it.
        StandIn.idleUntil("the chat renamed to the server's id", () -> ChatStore.getChatById(stored) != null);
        assertTrue(ChatStore.getChatById(stored).getMessage().contains(url));
    }

    /**
     * Downloads the whole resource at url into memory, closing the stream even when the read
     * fails.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
