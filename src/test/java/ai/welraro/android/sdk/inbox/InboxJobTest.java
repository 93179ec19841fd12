/*
 * Signs up through StandIn, hosts an InboxView with showBanner as a host layout would, and waits
 * for four rows: the banner row first, then one row per synced business. It checks the business
 * names and their order, and that one banner greets the user by first name. It also checks that
 * tapping the first business row starts the SDK's messaging activity with that business id.
 */
package ai.welraro.android.sdk.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.SignUpData;
import ai.welraro.android.sdk.StandIn;
import ai.welraro.android.sdk.WelraroLib;
import ai.welraro.android.sdk.banner.BannerView;
import ai.welraro.reminders.utils.WelraroUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The inbox lists the businesses synced from the stand-in, under the banners, and opens a chat. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobTest {

    @Test
    public void inboxListsTheSyncedBusinessesAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIn.signUp(WelraroUtils.getInitData(app),
                new SignUpData.Builder(SignUpData.AUTH_TYPE_BASIC).userFullName("Ann Lee").userCity("Mumbai").build());

        // As a host lays it out: <ai.welraro.android.sdk.inbox.InboxView app:showBanner="true"/>.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InboxView inbox = new InboxView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.showBanner, "true").build());
        // Called by hand because the view is built in code; it runs before setContentView and
        // onResume, in the order inflation would.
        inbox.onFinishInflate();
        host.setContentView(inbox);
        inbox.onResume();

        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.messageHistoryListView);
        // Four rows are the banner row plus three businesses, so the wait ends only once all of
        // them have loaded.
        StandIn.idleUntil("the inbox rows", () -> list.getChildCount() == 4);
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the banner row at position 0.
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_businessName)).getText().toString());
        }
        assertEquals(Arrays.asList("Rembo", "Recharge & Bills", "Help Desk"), names);
        // The banners synced at sign-up head the list, the welcome one greeting the user.
        ViewGroup banners = (ViewGroup) list.getChildAt(0).findViewById(R.id.banner_view_pager);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < banners.getChildCount(); i++) {
            titles.add(((BannerView) banners.getChildAt(i)).getBannerItem().getTitle());
        }
        // The set of titles is printed on failure, to show which titles were present.
        assertTrue(titles.toString(), titles.contains("Hi Ann!"));

        // Row 1 is the first business, which must carry business id 1.
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(WelraroLib.getMessagingActivityClass().getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("intent_extra_key_business_id", 0));
        // Pairs with onResume and ends the inbox's resumed state.
        inbox.onPause();
    }
}
