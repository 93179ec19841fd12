/*
 * Checks the step AgentDetailsActivity shows for a good rating, which depends on the rated flag
 * kept in PrefUtils. openFeedback signs in, saves the business, starts the screen through
 * startWithBusinessId from a plain activity, and builds the activity from the intent that call
 * recorded. Without a prior rating, a 5 offers a store-rating button: clicking it marks the app as
 * rated, opens a view intent naming this package and finishes the screen. With a prior rating, a 4
 * shows a thanks message instead.
 */
package ai.welraro.android.sdk.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.data.api.model.Business;
import ai.welraro.android.sdk.data.local.BusinessStore;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The steps AgentDetailsActivity shows after a rating of 4 or 5.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingStepsTest {

    private AgentDetailsActivity openFeedback(Application app) throws Exception {
        ScreenTestSupport.signIn(app, "http://127.0.0.1:1/");
        BusinessStore.saveBusiness(new Gson().fromJson(
                "{\"id\":5,\"name\":\"Travel\",\"via_name\":\"travel\",\"active\":true}", Business.class));
        // startWithBusinessId needs an activity to start from. Building the screen from its
        // recorded intent means the extras are exactly the ones that method sets.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AgentDetailsActivity.startWithBusinessId(caller, "Asha", 5);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(AgentDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void goodRatingAsksForAStoreRatingOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the screen opens, since the step chosen depends on this flag.
        PrefUtils.setRated(app, false);
        AgentDetailsActivity screen = openFeedback(app);

        screen.showStepForRating(5);
        // Idling runs the work queued on the main looper before the button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.rate_app_button).performClick();

        assertTrue(PrefUtils.hasRated(app));
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent data must name the app's own package, whatever form the URI takes.
        assertTrue(store.getDataString().contains(app.getPackageName()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void goodRatingAfterRatingTheAppThanksTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefUtils.setRated(app, true);
        AgentDetailsActivity screen = openFeedback(app);

        screen.showStepForRating(4);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(screen.findViewById(R.id.already_rated_message));
        // With a prior rating the thanks message is shown and findViewById finds no button.
        assertEquals(null, screen.findViewById(R.id.rate_app_button));
    }
}
