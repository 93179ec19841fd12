/*
 * Before each test, shows an EmojiDialog tagged init_failed on a FragmentActivity host and idles
 * the main looper so the transaction runs. One test presses the positive button and checks that
 * the host's listener ran once and that the dialog, the tagged fragment and the fragment's dialog
 * are all gone. The other dismisses the dialog directly and checks the same removal with no
 * listener call.
 */
package ai.welraro.reminders.widgets;

import ai.welraro.reminders.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project's support DialogFragment (EmojiDialog) shows its dialog through the support
 * FragmentManager replacement and goes away again when dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiDialogTest {

    /**
     * The host counts positive presses so the test can see the button reached it. It is public and
     * static so Robolectric can build it as an activity.
     */
    public static class HostActivity extends FragmentActivity implements EmojiDialog.ButtonClickListener {
        int positiveClicks;

        @Override
        public void onPositiveButtonClicked() {
            positiveClicks++;
        }
    }

    private HostActivity activity;
    private FragmentManager fragmentManager;
    private EmojiDialog emojiDialog;

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        fragmentManager = activity.getSupportFragmentManager();
        // Only the second argument, the title, is checked below.
        emojiDialog = EmojiDialog.getInstance("&#128075;", "Init failed", "Please retry", null, "Got it");
        emojiDialog.show(fragmentManager, "init_failed");
        // show commits a fragment transaction that runs on the main looper; idling here makes the
        // dialog exist before each test reads it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void showsAndPositiveButtonDismisses() {
        Dialog dialog = emojiDialog.getDialog();
        assertTrue(dialog.isShowing());
        assertSame(emojiDialog, fragmentManager.findFragmentByTag("init_failed"));
        assertEquals("Init failed", ((TextView) dialog.findViewById(R.id.emoji_dialog_title)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the fragment removal that follows the press run before the checks.
        shadowOf(getMainLooper()).idle();

        assertEquals(1, activity.positiveClicks);
        assertFalse(dialog.isShowing());
        assertNull(fragmentManager.findFragmentByTag("init_failed"));
        // Once removed, the fragment holds no dialog, so getDialog returns null.
        assertNull(emojiDialog.getDialog());
    }

    @Test
    public void dismissClosesDialogAndRemovesFragment() {
        Dialog dialog = emojiDialog.getDialog();
        emojiDialog.dismiss();
        shadowOf(getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(fragmentManager.findFragmentByTag("init_failed"));
        assertEquals(0, activity.positiveClicks);
    }
}
