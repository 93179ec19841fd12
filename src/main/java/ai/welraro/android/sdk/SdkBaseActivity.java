/*
 * A base activity that, before Lollipop, enables vector drawables from resources, and that closes
 * itself when the SDK is not initialized or no verified user exists.
 */
package ai.welraro.android.sdk;

import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

@Keep
public class SdkBaseActivity extends AppCompatActivity {

    public static final int RESULT_IGNORE = 1;

    static {
        if (!AndroidUtils.isLollipopOrHigher()) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    /**
     * On true the activity is already finishing, so a subclass's onCreate should return at once.
     */
    protected boolean shouldReturnFromOnCreate() {
        if(!WelraroLib.isInitialized() || !isUserVerified()) {
            finish();

            return true;
        }

        return false;
    }

    protected boolean isUserVerified() {
        // Verified means a non-empty stored user id and a cached user.
        return !PrefUtils.getUserId(this).isEmpty() && WelraroCache.INSTANCE.getUser() != null;
    }
}
