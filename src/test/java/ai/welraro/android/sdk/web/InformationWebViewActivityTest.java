/*
 * Follows InformationWebViewActivity from its launch helper to its link handling. The intent that
 * launch starts from a plain caller activity is captured and used to build the screen. The screen
 * is expected to take the URL's host, without the www prefix, as its title and to load the URL.
 * The web view client's shouldOverrideUrlLoading is then called directly: false keeps a link on
 * the listed host inside the view, and true hands the link to an ACTION_VIEW intent.
 */
package ai.welraro.android.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.welraro.android.sdk.R;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationWebViewActivityTest {

    @Test
    public void showsTheLinkedPageAndOpensOtherHostsOutside() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://www.chatvendor.example/offers/terms";
        InformationWebViewActivity.launch(caller, url);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        InformationWebViewActivity screen = Robolectric.buildActivity(InformationWebViewActivity.class, intent).setup().get();

        assertEquals("chatvendor.example", screen.getTitle().toString());
        WebView webView = (WebView) screen.findViewById(R.id.information_web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Links on listed hosts stay in the web view; others open in an outside app.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.chatvendor.example/more"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/page"));
        // Only the overridden link started an activity, so the next started one is the outside
        // view intent.
        Intent outside = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());
    }
}
