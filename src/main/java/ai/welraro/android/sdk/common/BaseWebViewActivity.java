/*
 * Base activity for web-view screens. It sets the title from a URL's host piece and decides
 * whether a URL's loading should be overridden based on its host. Both the up button and back go
 * to the declared parent activity and close this one.
 */
package ai.welraro.android.sdk.common;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class BaseWebViewActivity extends AppCompatActivity
{
    protected static final String KEY_URL = "url";
    protected static final String KEY_JS = "key_js";

    protected void setActivityTitle(String url)
    {
        String[] parts = url.split("/");
        for(String str : parts)
        {
            if(!str.equals("http:") && !str.equals("https:") && !str.equals(""))
            {
                setTitle(str.replace("www.", ""));
                break;
            }
        }
    }

    /**
     * Returns false for null, true when no host can be parsed, and true when the host contains
     * none of the listed substrings. Matching is by substring, so any host containing a listed
     * text counts as a match.
     */
    protected static boolean shouldOverrideGivenUrlLoading(String url)
    {
        if (url == null)
            return false;
        String host = Uri.parse(url).getHost();
        if (host == null)
            return true;
        if (!host.contains("chatvendor.example") &&
                !host.contains("chatvendor-co.example") &&
                !host.contains("chatvendor-mobi.example") &&
                !host.contains("chatvendorapi.example") &&
                !host.contains("olacabs.com") &&
                !host.contains("api.uber.com") &&
                !host.contains("sandbox-api.uber.com") &&
                !host.contains("login.uber.com") &&
                !host.contains("auth.uber.com") &&
                !host.contains("freecharge") &&
                !host.contains("mobikwik"))
            return true;
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        // True is returned for every menu item, so each selection counts as handled.
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // NavUtils returns null when no parent activity is declared. The resulting
        // NullPointerException is caught and the activity still finishes.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        try
        {
            // CLEAR_TOP brings an existing parent instance forward and removes the activities
            // above it.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }
        finish();
    }
}
