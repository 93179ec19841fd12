/*
 * Signs up through StandIn, which syncs banners, then hosts an InboxView with showBanner set as a
 * layout would, and waits for the banner pager in the first list row to fill. Tapping banners by
 * name must open either a ChatActivity for a business or an InformationWebViewActivity with a
 * link, and the offers count must be fetched. Finally the last banner sync time is moved back
 * three days, and SyncManager.syncAll runs a BANNER sync against a local HttpServer that answers
 * update true with null data; the sync must succeed and leave no stored banners.
 */
package ai.welraro.android.sdk.inbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.ScreenTestSupport;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroException;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.banner.BannerPrefsStorage;
import ai.welraro.android.sdk.banner.BannerView;
import ai.welraro.android.sdk.internal.PrefUtils;
import ai.welraro.android.sdk.messaging.ChatActivity;
import ai.welraro.android.sdk.sync.AsyncListener;
import ai.welraro.android.sdk.sync.SyncManager;
import ai.welraro.android.sdk.web.InformationWebViewActivity;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The banners synced at sign-up, tapped in the inbox, and the offers count the inbox fetches. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

    @Test
    public void bannerTapsOpenTheirChannelOrLinkAndTheOffersCountIsFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signUp(WelraroUtils.getInitData(app),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").userCity("Mumbai").build());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InboxView inbox = new InboxView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showBanner, "true").build());
        // Called by hand because the view is built in code, not inflated; onResume then starts the
        // inbox's loading.
        inbox.onFinishInflate();
        host.setContentView(inbox);
        inbox.onResume();
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.messageHistoryListView);
        // The list row and its pager both fill asynchronously, so checking the pager's children
        // too avoids reading an empty pager.
        StandIn.idleUntil("the banners", () -> list.getChildCount() > 0
                && ((ViewGroup) list.getChildAt(0).findViewById(R.id.banner_view_pager)).getChildCount() > 0);

        Map<String, BannerView> shown = new HashMap<>();
        ViewGroup pager = (ViewGroup) list.getChildAt(0).findViewById(R.id.banner_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            BannerView banner = (BannerView) pager.getChildAt(i);
            // Keying banners by name means the test does not depend on their order in the pager.
            shown.put(banner.getBannerItem().getBannerName(), banner);
        }

        shown.get("welcome").performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("intent_extra_key_business_id", 0));
        // The welcome banner targets business 1 and passes its message type as an extra.
        assertEquals("onboarding_rembo", chat.getStringExtra("GogoMessageType"));

        shown.get("recharge").performClick();
        Intent link = shadowOf(host).getNextStartedActivity();
        assertEquals(InformationWebViewActivity.class.getName(), link.getComponent().getClassName());
        // A link banner opens the in-app web view with an absolute URL built on the server base
        // URL.
        assertEquals(StandIn.BASE_URL + "/stub/page/recharge-offers", link.getStringExtra("url"));

        assertEquals(2, WelraroLib.getTotalOffersCount());
        inbox.onPause();

        // Banners due again, and an update that holds none: the stored ones are cleared.
        PrefUtils.setLastBannersDataSyncTime(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3));
        HttpServer server = ScreenTestSupport.serve("/v6.1/user_banners/", "{\"update\":true,\"data\":null}");
        // A one-element array lets the anonymous listener write the result: it holds true on
        // success or the exception on error, and null means the sync has not finished.
        final Object[] outcome = {null};
        try {
            // Re-initialising points the SDK at the local server for this sync; finally stops the
            // server even if the wait fails.
            ScreenTestSupport.initSdk(app, ScreenTestSupport.baseUrl(server));
            SyncManager.syncAll(new AsyncListener<Boolean>() {
                @Override
                public void onResponse(Boolean done) {
                    outcome[0] = done;
                }

                @Override
                public void onError(WelraroException e) {
                    outcome[0] = e;
                }
            }, SyncManager.SyncType.BANNER);
            StandIn.idleUntil("the banner sync", () -> outcome[0] != null);
        } finally {
            server.stop(0);
        }
        // The comparison is with Boolean true, so an exception stored by onError fails here.
        assertEquals(true, outcome[0]);
        // An update with null data clears the banners stored earlier.
        assertEquals(0, new BannerPrefsStorage(app).getBanners().size());
    }
}
