package ai.welraro.android.sdk.common;

import android.content.Intent;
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

    protected static boolean shouldOverrideGivenUrlLoading(String url)
    {
        if (url == null)
            return false;
        // Returns true for any URL outside the listed hosts, so only those hosts load inside the
        // web view.
        if (!url.contains("chatvendor.example") &&
                !url.contains("chatvendor-co.example") &&
                !url.contains("chatvendor-mobi.example") &&
                !url.contains("chatvendorapi.example") &&
                !url.contains("olacabs.com") &&
                !url.contains("api.uber.com") &&
                !url.contains("sandbox-api.uber.com") &&
                !url.contains("login.uber.com") &&
                !url.contains("auth.uber.com") &&
                !url.contains("freecharge") &&
                !url.contains("mobikwik"))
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

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // The parent intent is null when no parent activity is declared; the exception is caught
        // and the activity still finishes.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        try
        {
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
