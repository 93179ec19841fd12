// Stands in for android.support.v4.app.NavUtils of the Android support library (v4): the parent
// activity of an activity, from android:parentActivityName (Activity.getParentActivityIntent) or
// else from its "android.support.PARENT_ACTIVITY" meta-data.
package android.support.v4.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public final class NavUtils {

    private static final String PARENT_ACTIVITY = "android.support.PARENT_ACTIVITY";

    private NavUtils() {
    }

    public static Intent getParentActivityIntent(Activity sourceActivity) {
        Intent result = sourceActivity.getParentActivityIntent();
        if (result != null) {
            return result;
        }
        try {
            ActivityInfo info = sourceActivity.getPackageManager().getActivityInfo(
                    sourceActivity.getComponentName(), PackageManager.GET_META_DATA);
            String parent = info.metaData != null ? info.metaData.getString(PARENT_ACTIVITY) : null;
            if (parent == null) {
                return null;
            }
            if (parent.charAt(0) == '.') {
                parent = sourceActivity.getPackageName() + parent;
            }
            // The support library uses Intent.makeMainActivity when the parent has no parent
            // itself; this stub always builds a plain component Intent.
            return new Intent().setComponent(new ComponentName(sourceActivity, parent));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
