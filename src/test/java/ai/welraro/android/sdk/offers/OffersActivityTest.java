/*
 * Serves a canned banner-offers JSON from a local HttpServer and opens OffersActivity with the
 * intent that Router.showAllOffers starts. It then checks the list size, the total offer count
 * cached in WelraroCache, and the title a bound row shows.
 */
package ai.welraro.android.sdk.offers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.Router;
import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.WelraroCache;
import ai.welraro.android.sdk.banner.BannerView;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {

    /**
     * Two offers with meta total_count 2; only the first has a sub_title, and the second
     * (banner_id 12) is the row bound below.
     */
    private static final String OFFERS_JSON = "{\"meta\":{\"total_count\":2},\"objects\":["
            + "{\"banner_id\":11,\"title\":\"50% off movies\",\"sub_title\":\"This weekend\",\"via_name\":\"offers\"},"
            + "{\"banner_id\":12,\"title\":\"Free delivery\",\"via_name\":\"offers\"}]}";

    @Test
    public void showsTheOffersTheServerGives() throws Exception {
        HttpServer server = ScreenTestSupport.serve("/api/v6/banner_offers/", OFFERS_JSON);
        try {
            Application app = RuntimeEnvironment.getApplication();
            ScreenTestSupport.signIn(app, ScreenTestSupport.baseUrl(server));
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // The intent is taken from what Router started rather than built here, so the screen
            // gets exactly the extras Router sets.
            Router.showAllOffers(caller);
            Intent intent = shadowOf(caller).getNextStartedActivity();

            OffersActivity screen = Robolectric.buildActivity(OffersActivity.class, intent).setup().get();
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.offers_list);
            // The offers load after setup, so the test waits for both items before asserting.
            ScreenTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);

            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(2, WelraroCache.INSTANCE.getTotalOfferCount(app));
            // A fresh holder of view type 0 is created and bound to position 1 by hand instead of
            // reading a laid-out child.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().onBindViewHolder(holder, 1);
            assertEquals("Free delivery", ((BannerView) holder.itemView).getBannerItem().getTitle());
        } finally {
            // stop(0) returns without a grace period; it runs in finally so a failed assertion
            // does not leave the port bound.
            server.stop(0);
        }
    }
}
