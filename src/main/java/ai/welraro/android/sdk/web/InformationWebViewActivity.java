/*
 * Opens a single url in a web view with JavaScript on: launch passes it under KEY_URL, and
 * onCreate sets the title from it once and loads it. An inner client shows a progress bar while
 * each page loads. Each link goes through the base class's shouldOverrideGivenUrlLoading, which
 * chooses between loading it in place and handing it to another app.
 */
package ai.welraro.android.sdk.web;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.BaseWebViewActivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows an information page in a web view, titled with the page's host. Links to hosts outside
 * the allowed list open in an outside app.
 */
public class InformationWebViewActivity extends BaseWebViewActivity {

    private ProgressBar progressBar;

    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, InformationWebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welraro_activity_information_web_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        progressBar = (ProgressBar) findViewById(R.id.information_web_view_progress);

        String url = getIntent().getStringExtra(KEY_URL);
        // The title comes from the first url only; later pages inside the view do not change it.
        setActivityTitle(url);
        WebView webView = (WebView) findViewById(R.id.information_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new InformationWebViewClient());
        webView.loadUrl(url);
    }

    private class InformationWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When the base check says to hand off, the url goes to whatever app handles
            // ACTION_VIEW; with no such app the exception is swallowed and true is still returned,
            // so the link does nothing at all.
            if (shouldOverrideGivenUrlLoading(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignore) {
                }
                return true;
            }
            // False lets the web view load the link itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Paired with onPageStarted so the bar shows only while a page loads.
            progressBar.setVisibility(View.GONE);
        }
    }
}
