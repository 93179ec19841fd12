package ai.welraro.reminders.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, in the activity's content view.
 */
public class SettingsActivity extends Activity {

    public static void launch(Activity callingActivity) {
        callingActivity.startActivity(new Intent(callingActivity, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            // Replacing into android.R.id.content makes the fragment fill the window without a
            // layout file.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
