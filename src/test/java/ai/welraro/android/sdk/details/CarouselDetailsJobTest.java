/*
 * Drives one chat session through carousel messages from the agent. The card is shown at its image
 * ratio, and its default actionable opens RestaurantDetailActivity for a result. The order typed
 * there comes back to the chat and reaches the StandIn server with the payload's message appended.
 * The same details screen is then started from the message's URL, once while the server answers
 * and once during an outage. A picture-only card then opens FullScreenMenuActivity, which shares
 * through the app's file provider and sends orders to the chat. Steps depend on order: the push id
 * from the first message feeds every URL load, and the outage is lifted in finally before the
 * picture step.
 */
package ai.welraro.android.sdk.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.internal.WelraroUtils;
import ai.welraro.android.sdk.messaging.ChatActivity;
import ai.welraro.android.sdk.messaging.ChatJobs;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

/** Carousel cards in the chat, their details and picture screens, and the orders sent from there. */
@RunWith(RobolectricTestRunner.class)
public class CarouselDetailsJobTest {

    @Test
    public void aCardShowsAtItsRatioAndAnOrderFromItsDetailsGoesToTheAgent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user signs up, the channel opens and the broker is waited for before the agent's
        // message is published, so the message arrives in an open chat.
        ChatJobs.signUp(app);
        ChatActivity chat = ChatJobs.openChannel("helpdesk");
        ChatJobs.waitForBroker(app);

        // One MEDIUM item with image_aspect_ratio 2. Its default APP_ACTION, CAROUSEL_DETAIL,
        // carries the details payload. That payload's MESSAGE_BAR actionable gives the order box's
        // hint and the gogo_message added to orders. The push_id from the response is kept so the
        // same message can be fetched by URL later.
        String pushId = ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"CAROUSEL\",\"text\":\"\",\"data\":{\"width\":\"MEDIUM\",\"image_aspect_ratio\":\"2\","
                + "\"items\":[{\"title\":\"Dosa Corner\",\"sub_title\":\"South Indian\",\"description\":\"Open till 11\","
                + "\"actionables\":[{\"type\":\"APP_ACTION\",\"uri\":\"CAROUSEL_DETAIL\",\"actionable_text\":\"See menu\",\"is_default\":1,"
                + "\"payload\":{\"title\":\"Dosa Corner\",\"sub_title\":\"South Indian\",\"description\":\"Crisp dosas all day\",\"images\":[],"
                + "\"actionables\":[{\"type\":\"MESSAGE_BAR\",\"actionable_text\":\"What would you like?\",\"is_default\":0,"
                + "\"payload\":{\"gogo_message\":\"(order at Dosa Corner)\",\"link\":\"menu\"}}]}}]}]}}").getAsJsonObject().get("push_id").getAsString();
        ChatJobs.waitToSee(chat, "Dosa Corner");
        View image = chat.findViewById(R.id.carousel_image);
        assertTrue(image.getWidth() > 0);
        // A ratio of 2 makes the height half the width, rounded: a 401-pixel-wide image must be
        // 201 high, since 200.5 rounds up.
        assertEquals(Math.round(image.getWidth() / 2f), image.getHeight());

        ChatJobs.tap(chat, "See menu");
        // The request's intent is reused twice: once to build the details activity, and later to
        // route that activity's result back to the chat.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        RestaurantDetailActivity details = Robolectric.buildActivity(RestaurantDetailActivity.class, request.intent).setup().get();
        assertEquals("Crisp dosas all day", ((TextView) details.findViewById(R.id.restaurant_description)).getText().toString());
        EditText order = details.findViewById(R.id.restaurant_order_text);
        assertEquals("What would you like?", order.getHint().toString());
        order.setText("2 masala dosa");
        details.findViewById(R.id.restaurant_order_send).performClick();
        // Robolectric records the result the details set but does not deliver it, so receiveResult
        // hands the code and intent to the chat as the system would.
        shadowOf(chat).receiveResult(request.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());

        // What reaches the channel is the typed text and the payload's gogo_message joined by a
        // space: "2 masala dosa" goes out as "2 masala dosa (order at Dosa Corner)".
        StandIn.idleUntil("the order at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "2 masala dosa (order at Dosa Corner)") != null);

        // The same details started by the message's url: the order goes back with the loaded payload's message.
        RestaurantDetailActivity.startWithUrl(chat, 301, StandIn.BASE_URL + "/v6/get_push_message/" + pushId + "/", 7);
        // Started by URL, the details load the payload over the network, so the description is
        // waited for rather than read right after setup.
        RestaurantDetailActivity byUrl = Robolectric.buildActivity(RestaurantDetailActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        StandIn.idleUntil("the details from the url", () -> ChatJobs.shows(byUrl.findViewById(R.id.restaurant_description), "Crisp dosas all day"));
        ((EditText) byUrl.findViewById(R.id.restaurant_order_text)).setText("2 masala chai");
        byUrl.findViewById(R.id.restaurant_order_send).performClick();
        // The result intent already carries the joined order under
        // intent_extra_key_restaurant_order, built from the loaded payload's message.
        assertEquals("2 masala chai (order at Dosa Corner)",
                shadowOf(byUrl).getResultIntent().getStringExtra("intent_extra_key_restaurant_order"));

        // While the server is down, the details by url show the error and close, and the shopping
        // details offer a retry, instead of loading on.
        StandIn.call("POST", "/stub/outage", "{\"down\":true}");
        // The finally block turns the outage off even when an assertion here fails, so the picture
        // step below still reaches the server.
        try {
            RestaurantDetailActivity.startWithUrl(chat, 301, StandIn.BASE_URL + "/v6/get_push_message/" + pushId + "/", 7);
            RestaurantDetailActivity failed = Robolectric.buildActivity(RestaurantDetailActivity.class,
                    shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
            // The failed load finishes the activity, so the toast is read only once isFinishing
            // turns true.
            StandIn.idleUntil("the error shown", failed::isFinishing);
            assertEquals("Error occurred while showing restaurant details!", ShadowToast.getTextOfLatestToast());
            // A one-element array lets the proxy's lambda record the call, since a captured local
            // must be effectively final.
            boolean[] retryOffered = {false};
            // The view is a dynamic Proxy whose handler returns null for every method and only
            // notes whether showRetry was called. The presenter can then run without any real
            // screen.
            new ShoppingDefaultPresenter((ShoppingDetailPresenter.ShoppingDetailView) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{ShoppingDetailPresenter.ShoppingDetailView.class},
                    (proxy, method, args) -> {
                        retryOffered[0] |= method.getName().equals("showRetry");
                        return null;
                    }))
                    .loadDetails("user-1", 7, StandIn.BASE_URL + "/v6/get_push_message/" + pushId + "/");
            StandIn.idleUntil("the retry offered", () -> retryOffered[0]);
        } finally {
            StandIn.call("POST", "/stub/outage", "{\"down\":false}");
        }

        // A card with only a picture opens it full screen, to share it or to order from it.
        ChatJobs.agentSays(app, "helpdesk", "{\"type\":\"CAROUSEL\",\"text\":\"\",\"data\":{\"width\":\"MEDIUM\",\"items\":["
                + "{\"title\":\"Today's menu\",\"thumbnail\":{\"image_url\":\"" + StandIn.BASE_URL + "/stub/assets/xhdpi/menu.png\"}}]}}");
        // This item has a title and a thumbnail but no actionables. Tapping it makes a plain start
        // of FullScreenMenuActivity, not one for a result.
        ChatJobs.waitToSee(chat, "Today's menu");
        ChatJobs.tap(chat, "Today's menu");
        FullScreenMenuActivity menu = Robolectric.buildActivity(FullScreenMenuActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first page's layout can be absent right after setup and then downloads the picture.
        // Both checks ensure share runs on a loaded picture.
        StandIn.idleUntil("the picture loaded", () -> menu.pagerAdapter.getLayout(0) != null
                && !menu.pagerAdapter.getLayout(0).isDownloading());
        menu.findViewById(R.id.menu_share).performClick();
        // The started activity is a chooser; the real share intent sits in its EXTRA_INTENT, and
        // the picture's Uri in that intent's EXTRA_STREAM.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(WelraroUtils.getFileProviderAuthority(app), picture.getAuthority());
        // read returns -1 on an empty stream, so a result of 0 or more proves the shared Uri opens
        // to at least one byte.
        assertTrue(app.getContentResolver().openInputStream(picture).read() >= 0);

        ((EditText) menu.findViewById(R.id.restaurant_order_text)).setText("1 thali");
        menu.findViewById(R.id.restaurant_order_send).performClick();
        // Unlike orders from the details screens, this one reaches the channel exactly as typed,
        // with nothing appended.
        StandIn.idleUntil("the order from the picture at the stand-in", () -> ChatJobs.sent(app, "helpdesk", "1 thali") != null);
    }
}
